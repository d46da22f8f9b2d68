// Stand-in for DanmakuFlameMaster's danmaku view (a danmaku renderer, not served by any registry).
package de;

import dg.d_2;

import dh.c_2;

import dj.a_2;

/**
 * A view that shows danmakus on its clock.
 */
public interface f_2 {

    /** Shows the parser's danmakus with the context, and starts the clock. */
    void prepare(a_2 parser, c_2 context);

    /** The clock, in milliseconds. */
    long getCurrentTime();

    /** Shows a danmaku at its time. */
    void a(d_2 danmaku);
}
