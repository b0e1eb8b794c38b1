/*
 * Stand-in for the Futronic scanner and its driver ftrScanAPI: not the real driver. Its scanners
 * come from FTRSCAN_DEVICES, a comma-separated list with one entry per interface from 0 on: an
 * empty entry is a disconnected interface, CODE a scanner with that compatibility code and no
 * finger, CODE:IMAGE one with the finger in the binary PGM file IMAGE on it.
 */
#include <ctype.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FTR_ERROR_EMPTY_FRAME 0x10D2
#define FTR_ERROR_MOVABLE_FINGER 0x20000001

#pragma pack(push, 1)
typedef struct {
	unsigned int dwStructSize;
	unsigned char byDeviceCompatibility;
	unsigned short wPixelSizeX;
	unsigned short wPixelSizeY;
} FTRSCAN_DEVICE_INFO;

typedef struct {
	int InterfaceStatus[128];
} FTRSCAN_INTERFACES_LIST;

typedef struct {
	int nWidth;
	int nHeight;
	int nImageSize;
} FTRSCAN_IMAGE_SIZE;
#pragma pack(pop)

typedef struct {
	int code;
	int width;
	int height;
	unsigned char *pixels;
	int frames;
} DEVICE;

static unsigned int lastError;

static int fail(int error) {
	errno = error;
	lastError = error;
	return 0;
}

/* Copies entry n of FTRSCAN_DEVICES into entry; 0 when it is empty or missing. */
static int deviceEntry(int n, char *entry, size_t size) {
	const char *devices = getenv("FTRSCAN_DEVICES");
	size_t length;
	for (; devices && n > 0; n--) {
		devices = strchr(devices, ',');
		if (devices) {
			devices++;
		}
	}
	if (!devices) {
		return 0;
	}
	length = strcspn(devices, ",");
	if (length >= size) {
		length = size - 1;
	}
	memcpy(entry, devices, length);
	entry[length] = 0;
	return length > 0;
}

/* Splits CODE:IMAGE; 0 when CODE is not a number from 0 to 255. */
static int parseEntry(char *entry, int *code, char **image) {
	char *end;
	char *colon = strchr(entry, ':');
	long value;
	*image = NULL;
	if (colon) {
		*colon = 0;
		*image = colon + 1;
	}
	value = strtol(entry, &end, 10);
	*code = (int) value;
	return end != entry && !*end && value >= 0 && value <= 255;
}

/* Reads a header number of a PGM file, past white space and comments; -1 when there is none. */
static int pgmNumber(FILE *file) {
	int c, number;
	while ((c = fgetc(file)) == '#' || isspace(c)) {
		if (c == '#') {
			while ((c = fgetc(file)) != '\n' && c != EOF) {
			}
		}
	}
	ungetc(c, file);
	return fscanf(file, "%d", &number) == 1 ? number : -1;
}

/* Reads a binary 8-bit PGM file into the device; 0 with errno set when it can't. */
static int readImage(DEVICE *device, const char *path) {
	FILE *file = fopen(path, "rb");
	int ok;
	if (!file) {
		return 0;
	}
	ok = fgetc(file) == 'P' && fgetc(file) == '5';
	device->width = pgmNumber(file);
	device->height = pgmNumber(file);
	ok = ok && device->width > 0 && device->height > 0 && pgmNumber(file) == 255 && isspace(fgetc(file));
	if (ok) {
		device->pixels = malloc((size_t) device->width * device->height);
		ok = fread(device->pixels, 1, (size_t) device->width * device->height, file)
				== (size_t) device->width * device->height;
	}
	fclose(file);
	return ok || fail(EINVAL);
}

int ftrScanGetInterfaces(FTRSCAN_INTERFACES_LIST *pInterfaces) {
	char entry[4096];
	char *image;
	int n, code;
	for (n = 0; n < 128; n++) {
		pInterfaces->InterfaceStatus[n] = 1;
		if (deviceEntry(n, entry, sizeof entry)) {
			if (!parseEntry(entry, &code, &image)) {
				return fail(EINVAL);
			}
			pInterfaces->InterfaceStatus[n] = 0;
		}
	}
	return 1;
}

void ftrScanCloseDevice(void *hDevice) {
	DEVICE *device = hDevice;
	free(device->pixels);
	free(device);
}

void *ftrScanOpenDeviceOnInterface(int nInterface) {
	char entry[4096];
	char *image;
	DEVICE *device;
	if (nInterface < 0 || !deviceEntry(nInterface, entry, sizeof entry)) {
		fail(ENODEV);
		return NULL;
	}
	device = calloc(1, sizeof(DEVICE));
	if (!parseEntry(entry, &device->code, &image)) {
		fail(EINVAL);
	} else if (!image) {
		device->width = 320;
		device->height = 480;
		return device;
	} else if (readImage(device, image)) {
		return device;
	}
	fail(errno);
	ftrScanCloseDevice(device);
	return NULL;
}

int ftrScanGetDeviceInfo(void *hDevice, FTRSCAN_DEVICE_INFO *pInfo) {
	DEVICE *device = hDevice;
	pInfo->byDeviceCompatibility = device->code;
	pInfo->wPixelSizeX = 50;
	pInfo->wPixelSizeY = 50;
	return 1;
}

unsigned int ftrScanGetLastError(void) {
	return lastError;
}

int ftrScanGetImageSize(void *hDevice, FTRSCAN_IMAGE_SIZE *pImageSize) {
	DEVICE *device = hDevice;
	pImageSize->nWidth = device->width;
	pImageSize->nHeight = device->height;
	pImageSize->nImageSize = device->width * device->height;
	return 1;
}

/* Without a finger every frame is empty; with one, the first two show it being placed. */
int ftrScanGetFrame(void *hDevice, unsigned char *pImage, void *pTimeStamp) {
	DEVICE *device = hDevice;
	struct timespec frameTime = { 0, 20000000 };
	nanosleep(&frameTime, NULL);
	device->frames++;
	if (!device->pixels || device->frames == 1) {
		return fail(FTR_ERROR_EMPTY_FRAME);
	}
	if (device->frames == 2) {
		return fail(FTR_ERROR_MOVABLE_FINGER);
	}
	memcpy(pImage, device->pixels, (size_t) device->width * device->height);
	return 1;
}
