/*
 * Holds only two constants, and nothing in this file acts on them.
 */
package com.ralnevio.everydayessays.gifcomponent;

//规定图片对齐的方式：无，靠上
public enum ImageAlign {
    NONE, TOP;
}
