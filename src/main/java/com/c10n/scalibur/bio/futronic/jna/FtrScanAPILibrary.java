/*
 * Binds the native ftrScanAPI library through JNA: INSTANCE exposes device open and close, queries
 * and frame capture, and the nested structures mirror the records those calls fill. Each structure
 * is packed and lists its fields in native order; Windows loads a stdcall subinterface.
 */
package com.c10n.scalibur.bio.futronic.jna;

import com.sun.jna.IntegerType;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public interface FtrScanAPILibrary extends Library {

	/**
	 * Passed to each Structure constructor; 1 is JNA's no-padding alignment.
	 */
	public static final int STRUCTURE_ALIGNMENT = 1;
	public static final String JNA_LIBRARY_NAME = "ftrScanAPI";
	/**
	 * Loaded during interface initialisation, choosing the stdcall variant on Windows.
	 */
	public static final FtrScanAPILibrary INSTANCE = (FtrScanAPILibrary) Native
			.loadLibrary(JNA_LIBRARY_NAME, Platform.isWindows() ? FtrScanAPIWin32Library.class
					: FtrScanAPILibrary.class);

	public interface FTRSCAN_INTERFACE_STATUS {
		public static final int FTRSCAN_INTERFACE_STATUS_CONNECTED = 0;
		public static final int FTRSCAN_INTERFACE_STATUS_DISCONNECTED = 1;
	}

	public static final int FTR_ERROR_EMPTY_FRAME = 0x0000010D2;
	public static final int FTR_ERROR_MOVABLE_FINGER = 0x020000001;
	public static final int FTR_ERROR_NO_FRAME = 0x020000002;

	public static class FTR_DWORD extends IntegerType {
		private static final long serialVersionUID = 5383007588797341749L;
		/**
		 * Four bytes on Linux, otherwise the native long width; the third super argument makes it
		 * unsigned.
		 */
		public static final int SIZE = Platform.isLinux() ? 4 : Native.LONG_SIZE;

		public FTR_DWORD() {
			this(0);
		}

		public FTR_DWORD(long value) {
			super(SIZE, value, true);
		}
	}

	public static class FTRSCAN_INTERFACES_LIST extends Structure {
		/**
		 * Fixed at 128 slots; detectScanners walks all of them.
		 */
		public int InterfaceStatus[] = new int[128];

		public FTRSCAN_INTERFACES_LIST() {
			super(STRUCTURE_ALIGNMENT);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected List getFieldOrder() {
			return Arrays.asList("InterfaceStatus");
		}
	}

	public static class FTRSCAN_IMAGE_SIZE extends Structure {
		public int nWidth;
		public int nHeight;
		public int nImageSize;

		public FTRSCAN_IMAGE_SIZE() {
			super(STRUCTURE_ALIGNMENT);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected List getFieldOrder() {
			return Arrays.asList("nWidth", "nHeight", "nImageSize");
		}
	}

	public static class FTRSCAN_DEVICE_INFO extends Structure {
		/**
		 * Starts as size(), the structure's byte length under this packed layout.
		 */
		public FTR_DWORD dwStructSize = new FTR_DWORD(size());
		public byte byDeviceCompatibility;
		public short wPixelSizeX;
		public short wPixelSizeY;

		public FTRSCAN_DEVICE_INFO() {
			super(STRUCTURE_ALIGNMENT);
		}

		@SuppressWarnings("rawtypes")
		@Override
		protected List getFieldOrder() {
			// Order must match the native record, since JNA lays out memory in this sequence.
			return Arrays.asList("dwStructSize", "byDeviceCompatibility", "wPixelSizeX", "wPixelSizeY");
		}
	}

	Pointer ftrScanOpenDeviceOnInterface(int nInterface);

	void ftrScanCloseDevice(Pointer hDevice);

	boolean ftrScanGetDeviceInfo(Pointer hDevice, FTRSCAN_DEVICE_INFO pInfo);

	boolean ftrScanGetInterfaces(FTRSCAN_INTERFACES_LIST pInterfaces);

	FTR_DWORD ftrScanGetLastError();

	boolean ftrScanGetImageSize(Pointer hDevice, FTRSCAN_IMAGE_SIZE pImageSize);

	/**
	 * FutronicScanner passes null for the timestamp and a buffer sized from ftrScanGetImageSize.
	 */
	boolean ftrScanGetFrame(Pointer hDevice, byte[] pImage, Pointer pTimeStamp);

}
