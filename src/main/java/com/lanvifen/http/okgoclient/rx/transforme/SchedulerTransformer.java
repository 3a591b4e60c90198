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

/**
 * Every overload applies the same three-call chain with the same scheduler arguments. This keeps
 * threading identical whichever stream type passes through. Change all five together.
 */
public class SchedulerTransformer implements o {

    public static SchedulerTransformer apply() {
        return new SchedulerTransformer();
    }

    public c_2 apply(a_2 upstream) {
        return upstream.b(io.reactivex.a0.a_2.a()).c(io.reactivex.a0.a_2.a())
                .a(io.reactivex.u.b.a_2.a());
    }

    public b_2 apply(e upstream) {
        return upstream.b(io.reactivex.a0.a_2.a()).c(io.reactivex.a0.a_2.a())
                .a(io.reactivex.u.b.a_2.a());
    }

    public j apply(io.reactivex.h upstream) {
        return upstream.b(io.reactivex.a0.a_2.a()).c(io.reactivex.a0.a_2.a())
                .a(io.reactivex.u.b.a_2.a());
    }

    @Override
    public n apply(l upstream) {
        return upstream.b(io.reactivex.a0.a_2.a()).c(io.reactivex.a0.a_2.a())
                .a(io.reactivex.u.b.a_2.a());
    }

    public t apply(r upstream) {
        return upstream.b(io.reactivex.a0.a_2.a()).c(io.reactivex.a0.a_2.a())
                .a(io.reactivex.u.b.a_2.a());
    }
}
