/*
 * Moves the work of any RxJava source type onto the io scheduler and delivers its results on the
 * Android main thread. Each overload applies the same three operators. subscribeOn(io) makes the
 * subscription, and the source's work with it, start on an io thread. unsubscribeOn(io) runs
 * disposal there as well. observeOn(mainThread) makes onNext, onError and onComplete reach the
 * subscriber on the main thread. Only the Observable overload implements ObservableTransformer and
 * works with compose().
 */
package com.lanvifen.http.okgoclient.rx.transforme;

import org.reactivestreams.Publisher;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformer implements ObservableTransformer {

    /**
     * Returns a new stateless instance; it is the only zero-argument apply, so it does not clash
     * with the one-argument overloads.
     */
    public static SchedulerTransformer apply() {
        return new SchedulerTransformer();
    }

    public CompletableSource apply(Completable upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Publisher apply(Flowable upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public MaybeSource apply(io.reactivex.Maybe upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public SingleSource apply(Single upstream) {
        return upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
