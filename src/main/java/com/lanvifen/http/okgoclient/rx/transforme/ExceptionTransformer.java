/*
 * Gives each RxJava source type an error fallback that subscribes to the same upstream again. Each
 * apply overload wraps upstream in onErrorResumeNext with a function that ignores the throwable
 * and returns upstream itself. The first error therefore starts one more run of the source. That
 * second run is the bare upstream, so an error from it reaches the subscriber. Only the Observable
 * overload implements the ObservableTransformer interface and can be passed to compose(); the
 * other overloads must be called directly.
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
import io.reactivex.functions.Function;

/**
 * Exception 处理
 */
public class ExceptionTransformer implements ObservableTransformer {
    /**
     * 静态方法
     * @return ExceptionTransformer
     */
    public static ExceptionTransformer apply() {
        // The transformer holds no state, so a fresh instance per call behaves the same as a
        // shared one.
        return new ExceptionTransformer();
    }

    public CompletableSource apply(final Completable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, CompletableSource>() {
            @Override
            public CompletableSource apply(Throwable throwable) {
                return upstream;
            }
        });
    }

    public Publisher apply(final Flowable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, Publisher>() {
            @Override
            public Publisher apply(Throwable throwable) {
                return upstream;
            }
        });
    }

    public MaybeSource apply(final io.reactivex.Maybe upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, MaybeSource>() {
            @Override
            public MaybeSource apply(Throwable throwable) {
                return upstream;
            }
        });
    }

    @Override
    public ObservableSource apply(final Observable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, ObservableSource>() {
            @Override
            public ObservableSource apply(Throwable throwable) {
                // The resumed source is the unwrapped upstream, so this fallback applies once and
                // a second failure is delivered downstream.
                return upstream;
            }
        });
    }

    public SingleSource apply(final Single upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, SingleSource>() {
            @Override
            public SingleSource apply(Throwable throwable) {
                return upstream;
            }
        });
    }
}
