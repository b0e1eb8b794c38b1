/*
 * Gives the same native calls the Windows stdcall convention through JNA.
 */
package com.c10n.scalibur.bio.futronic.jna;

import com.sun.jna.win32.StdCallLibrary;

public interface FtrScanAPIWin32Library extends FtrScanAPILibrary, StdCallLibrary {
}
