/*
 * Turns a Reactive Streams Publisher into an RxJava Single of its first item, or returns a cached
 * value without touching the source.
 */
package org.jalrinix.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.reactivestreams.Publisher;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

public class RxHelper {

    /**
     * When true, a source error becomes completion, and firstOrError then fails with
     * NoSuchElementException, so the original throwable is not passed on.
     */
    static boolean IGNORE_ERROR;

    /**
     * A non-null cached value is returned as-is and the source is never subscribed.
     */
    public static <T> Single<T> single(@NonNull Publisher<T> source, @Nullable T cached) {
        if (cached != null) {
            return Single.just(cached);
        }
        // The source is subscribed as soon as single is called, and the subject relays items only
        // to subscribers present at that moment.
        final PublishSubject<T> sub = PublishSubject.create();
        source.subscribe(new AbstractSubscriber<T>() {
            @Override
            public void onComplete() {
                super.onComplete();
                sub.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                if (IGNORE_ERROR) {
                    super.onError(throwable);
                    sub.onComplete();
                } else {
                    sub.onError(throwable);
                }
            }

            @Override
            public void onNext(T t) {
                super.onNext(t);
                sub.onNext(t);
            }
        });
        // The first item completes the Single; completion without any item signals an error.
        return sub.firstOrError();
    }
}
