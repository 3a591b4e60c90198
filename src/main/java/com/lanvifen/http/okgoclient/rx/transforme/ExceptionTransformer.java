package com.lanvifen.http.okgoclient.rx.transforme;

import c.b.b_2;

import io.reactivex.a_2;
import io.reactivex.c_2;
import io.reactivex.e;
import io.reactivex.j;
import io.reactivex.l;
import io.reactivex.n;
import io.reactivex.o;
import io.reactivex.r;
import io.reactivex.t;
import io.reactivex.w.h;

/**
 * Exception 处理
 */
public class ExceptionTransformer implements o {
    /**
     * 静态方法
     * @return ExceptionTransformer
     */
    public static ExceptionTransformer apply() {
        // Each call returns a new instance; the class holds no state.
        return new ExceptionTransformer();
    }

    /**
     * For every stream type the error function ignores the throwable and returns the same upstream
     * it was applied to. Every failure, whatever its kind, is answered with the original source.
     * The five overloads must stay in step.
     */
    public c_2 apply(final a_2 upstream) {
        return upstream.a(new h<Throwable, c_2>() {
            @Override
            public c_2 apply(Throwable throwable) {
                return upstream;
            }
        });
    }

    public b_2 apply(final e upstream) {
        return upstream.a(new h<Throwable, b_2>() {
            @Override
            public b_2 apply(Throwable throwable) {
                return upstream;
            }
        });
    }

    public j apply(final io.reactivex.h upstream) {
        return upstream.a(new h<Throwable, j>() {
            @Override
            public j apply(Throwable throwable) {
                return upstream;
            }
        });
    }

    @Override
    public n apply(final l upstream) {
        return upstream.c(new h<Throwable, n>() {
            @Override
            public n apply(Throwable throwable) {
                return upstream;
            }
        });
    }

    public t apply(final r upstream) {
        return upstream.b(new h<Throwable, t>() {
            @Override
            public t apply(Throwable throwable) {
                return upstream;
            }
        });
    }
}
