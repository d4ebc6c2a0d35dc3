// Stand-in for the obfuscated image loader's target type (where a loaded image goes).
package com.c.a.h.b;

public interface j<R> {
}
