/*
 * Stand-in for the remote-desktop engine and renderer (libngs.so), the natives of
 * com.garsadex.vpn.rdp.proto.NgsInstance. It rebuilds no RDP protocol and reaches no RDP host. It
 * plays both the engine and a small pretend remote computer, so that the Java side runs its whole
 * path:
 * - ngsConnect "connects" (fails only when the options hold no host address) and ngsLoop runs the
 *   session on the Java thread that called it, until ngsDisconnect or until the remote side ends it.
 * - The loop draws a plain frame into the Bitmap the Java side hands over (through Bitmap.setPixels,
 *   as Robolectric has no libjnigraphics): a desktop with a window for desktop types (rctype 1, 3,
 *   4); a plain background with one window per started program for RemoteApp and documents
 *   (rctype 2, 5). Changed areas are given to fetchRect as dirty rectangles.
 * - It reports a cursor (RdpConn.setCursor) and its virtual channels (RdpConn.onChannelConnected):
 *   shell 1/2 and logon 3/4 as the rctype asks, clipboard 5, sound 6 and microphone 7 when the
 *   options enable them, EIM 10 always. It then answers on each channel the way the Java channel
 *   classes expect (RdpConn.process): logon progress, the shell handshake (three variants: before
 *   display mode 2, VDI, RemoteApp), started programs with their icon and a tray icon, heartbeats,
 *   closing windows, log-off, clipboard exchange, a short connect chime, and photo requests with
 *   the upload answers of the EIM channel (its client side is nvceim.c).
 * - Input: a left click leaves a mark and a drag draws a trail, a right click a mark of another
 *   colour, the wheel scrolls the window's lines, typed keys appear as blocks in the top window
 *   (backspace and enter work; Ctrl+C copies the typed text to the remote clipboard, Ctrl+V pastes
 *   it); a click into a window's text area asks for the soft keyboard (shell channel). The red box
 *   on a program window closes it; the green and orange boxes ask the client for a photo from the
 *   camera or the album.
 * - sendSrapResolutionReq is answered with RdpConn.dealSrapResolution, which calls resizeWindow.
 * Every callback into Java is made from the loop thread; Java threads that call in only queue work.
 * When the environment variable NGS_STUB_EIM_DIR names a folder, uploaded photos are written there.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include "ngs_stub.h"

#define MAX_SESSIONS 16
#define MAX_WINDOWS 8
#define MAX_TEXT 256
#define MAX_EIM_TASKS 8

/* ngsLoop results (RdpConn.processLoopResult). */
enum { LOOP_NONE = 0, LOOP_PEER_CLOSE = 2, LOOP_SELF_CLOSE = 4, LOOP_SELF_DISCONN = 5 };

/* Work queued for the loop thread. */
enum {
	EV_PROCESS,   /* call RdpConn.process(a = channel, b = message type, data) */
	EV_PACKET,    /* a packet the client sent on channel a */
	EV_MOUSE,     /* a = flags, b = x, c = y */
	EV_KEY,       /* a = flags, b = 4 scancode / 5 unicode, c = code */
	EV_RESOLUTION,/* call RdpConn.dealSrapResolution(a, b) */
	EV_END        /* the remote side ends the session: the loop returns a */
};

/* The three shell channel variants of the Java side (RdpConn.initShellRChannel). */
enum { SHELL_NONE, SHELL_OLD, SHELL_VDI, SHELL_V2 };

typedef struct event {
	struct event *next;
	long long due;
	int kind, a, b, c;
	unsigned char *data;
	int len;
} event;

typedef struct chunk {
	struct chunk *next;
	int len;
	unsigned char data[];
} chunk;

typedef struct {
	int hwnd, pid, photos;
	char title[64];
} window;

typedef struct {
	int id, size, got, last_pct;
	FILE *out;
} eim_task;

typedef struct {
	int used;
	jobject conn;
	jobject bitmap;
	pthread_mutex_t lock;
	pthread_cond_t wake;
	event *queue;
	chunk *waves;
	int stop, logged_off, end_code;
	int dirty[4], has_dirty;

	/* copied from RdpConn.options at connect */
	int rc_type, vpn_version, shell, clip, snd, audin, retain;
	char ip[256];

	/* below: used by the loop thread only */
	jmethodID m_process, m_channel, m_cursor, m_resolution, m_width, m_height, m_pixels;
	uint32_t *fb;
	int fbw, fbh, need_redraw;
	int up[4], has_up;
	window win[MAX_WINDOWS];
	int nwin, counter, tray_shown;
	char text[MAX_TEXT];
	int ntext, scroll, ctrl, shift;
	int left_down, last_x, last_y;
	char remote_clip[MAX_TEXT];
	int eim_next_task;
	eim_task eim[MAX_EIM_TASKS];
	long long audin_bytes;
} session;

static session sessions[MAX_SESSIONS];

static void logf_(const char *fmt, ...) __attribute__((format(printf, 1, 2)));
static void logf_(const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	fprintf(stderr, "ngs-stub: ");
	vfprintf(stderr, fmt, ap);
	fprintf(stderr, "\n");
	va_end(ap);
}

static long long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static session *get_session(jint h)
{
	if (h < 1 || h > MAX_SESSIONS || !sessions[h - 1].used)
		return NULL;
	return &sessions[h - 1];
}

/* A Java exception thrown by a callback is printed and cleared, so the loop goes on. */
static void check(JNIEnv *env, const char *what)
{
	if ((*env)->ExceptionCheck(env)) {
		logf_("Java exception in %s:", what);
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* ---------------------------------------------------------------- queue */

static void post(session *s, int kind, int delay_ms, int a, int b, int c, const void *data, int len)
{
	event *e = calloc(1, sizeof(event));
	e->due = now_ms() + delay_ms;
	e->kind = kind;
	e->a = a;
	e->b = b;
	e->c = c;
	if (len > 0) {
		e->data = malloc(len);
		memcpy(e->data, data, len);
		e->len = len;
	}
	pthread_mutex_lock(&s->lock);
	/* kept sorted by due time; equal times keep their order */
	event **p = &s->queue;
	while (*p && (*p)->due <= e->due)
		p = &(*p)->next;
	e->next = *p;
	*p = e;
	pthread_cond_signal(&s->wake);
	pthread_mutex_unlock(&s->lock);
}

static void free_event(event *e)
{
	free(e->data);
	free(e);
}

static void clear_queue(session *s)
{
	pthread_mutex_lock(&s->lock);
	while (s->queue) {
		event *e = s->queue;
		s->queue = e->next;
		free_event(e);
	}
	while (s->waves) {
		chunk *c = s->waves;
		s->waves = c->next;
		free(c);
	}
	pthread_mutex_unlock(&s->lock);
}

/* ---------------------------------------------------------------- packet building */

typedef struct {
	unsigned char b[2048];
	int n;
} buf;

static void put8(buf *p, int v) { if (p->n < (int)sizeof(p->b)) p->b[p->n++] = (unsigned char)v; }
static void put16le(buf *p, int v) { put8(p, v); put8(p, v >> 8); }
static void put32le(buf *p, int v) { put16le(p, v); put16le(p, v >> 16); }
static void put32be(buf *p, int v) { put8(p, v >> 24); put8(p, v >> 16); put8(p, v >> 8); put8(p, v); }
static void put32(buf *p, int v, int be) { if (be) put32be(p, v); else put32le(p, v); }
static void putzero(buf *p, int n) { while (n-- > 0) put8(p, 0); }
static void putbytes(buf *p, const void *d, int n)
{
	if (n > (int)sizeof(p->b) - p->n)
		n = (int)sizeof(p->b) - p->n;
	memcpy(p->b + p->n, d, n);
	p->n += n;
}
/* A text in a fixed-size field, zero padded. */
static void putfield(buf *p, const char *text, int size)
{
	int n = (int)strlen(text);
	if (n > size)
		n = size;
	putbytes(p, text, n);
	putzero(p, size - n);
}

static int get16le(const unsigned char *d) { return d[0] | d[1] << 8; }
static int get16be(const unsigned char *d) { return d[0] << 8 | d[1]; }
static int get32le(const unsigned char *d) { return (int)((unsigned)d[0] | (unsigned)d[1] << 8 | (unsigned)d[2] << 16 | (unsigned)d[3] << 24); }
static int get32be(const unsigned char *d) { return (int)((unsigned)d[0] << 24 | (unsigned)d[1] << 16 | (unsigned)d[2] << 8 | (unsigned)d[3]); }

/* A zero-terminated text out of a fixed-size field. */
static void getfield(const unsigned char *d, int avail, int size, char *out, int outsize)
{
	int n = 0;
	if (size > avail)
		size = avail;
	while (n < size && n < outsize - 1 && d[n])
		n++;
	memcpy(out, d, n);
	out[n] = 0;
}

/* The last part of a Windows or Unix path. */
static void basename_of(const char *path, char *out, int outsize, const char *fallback)
{
	const char *b = path;
	for (const char *c = path; *c; c++)
		if (*c == '\\' || *c == '/')
			b = c + 1;
	snprintf(out, outsize, "%s", *b ? b : fallback);
}

/* A 16x16 24-bit BMP file (which BitmapFactory decodes) for program and tray icons. */
static int make_icon(unsigned char *out, uint32_t rgb)
{
	const int w = 16, h = 16, size = 54 + w * h * 3;
	buf p = { .n = 0 };
	put8(&p, 'B'); put8(&p, 'M');
	put32le(&p, size); put32le(&p, 0); put32le(&p, 54);
	put32le(&p, 40); put32le(&p, w); put32le(&p, h);
	put16le(&p, 1); put16le(&p, 24);
	put32le(&p, 0); put32le(&p, w * h * 3); put32le(&p, 2835); put32le(&p, 2835);
	put32le(&p, 0); put32le(&p, 0);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			uint32_t c = (x < 2 || y < 2 || x > 13 || y > 13) ? 0xFFFFFF : rgb;
			put8(&p, c); put8(&p, c >> 8); put8(&p, c >> 16);
		}
	memcpy(out, p.b, p.n);
	return p.n;
}

/* ---------------------------------------------------------------- messages to the Java channels */

static void send_process(session *s, int channel, int type, const buf *body, int delay)
{
	post(s, EV_PROCESS, delay, channel, type, 0, body ? body->b : NULL, body ? body->n : 0);
}

/* Shell channel 1: hwnd and payload length first, big-endian except in the old variant. */
static void shell_send(session *s, int type, int hwnd, const buf *payload, int delay)
{
	buf p = { .n = 0 };
	int be = s->shell != SHELL_OLD;
	int len = payload ? payload->n : 0;
	put32(&p, hwnd, be);
	put32(&p, be ? len : 0, be);
	if (payload)
		putbytes(&p, payload->b, payload->n);
	send_process(s, 1, type, &p, delay);
}

/* Logon channel 3: sub type and module first. */
static void logon_send(session *s, int type, const buf *payload, int delay)
{
	buf p = { .n = 0 };
	put32be(&p, 0);
	put32be(&p, 0);
	if (payload)
		putbytes(&p, payload->b, payload->n);
	send_process(s, 3, type, &p, delay);
}

static void eim_send(session *s, int type, int task, int value, int delay)
{
	buf p = { .n = 0 };
	put16le(&p, 1);
	put16le(&p, type);
	put16le(&p, 0);
	put16le(&p, task);
	put32le(&p, 2);
	put16le(&p, value);
	send_process(s, EIM_CHANNEL, type, &p, delay);
}

/* ---------------------------------------------------------------- drawing */

#define C_DESKTOP 0xFF2D6A9Fu
#define C_APPBACK 0xFF404850u
#define C_TASKBAR 0xFF1F2430u
#define C_BORDER 0xFF202020u
#define C_TITLE 0xFF2B5797u
#define C_TITLE_OFF 0xFF8090A0u
#define C_BODY 0xFFF4F4F4u
#define C_LINE 0xFFDDE3EAu
#define C_TEXT 0xFF202020u
#define C_CLOSE 0xFFD04040u
#define C_CAMERA 0xFF3FA34Du
#define C_ALBUM 0xFFE08A1Eu
#define C_LEFT 0xFFFFD000u
#define C_RIGHT 0xFFE040E0u
#define C_TRAIL 0xFFFF5030u

static int desktop_type(session *s) { return s->rc_type != 2 && s->rc_type != 5; }

static void up_add(session *s, int x, int y, int w, int h)
{
	int x1 = x + w, y1 = y + h;
	if (x < 0) x = 0;
	if (y < 0) y = 0;
	if (x1 > s->fbw) x1 = s->fbw;
	if (y1 > s->fbh) y1 = s->fbh;
	if (x1 <= x || y1 <= y)
		return;
	if (!s->has_up) {
		s->up[0] = x; s->up[1] = y; s->up[2] = x1; s->up[3] = y1;
		s->has_up = 1;
		return;
	}
	if (x < s->up[0]) s->up[0] = x;
	if (y < s->up[1]) s->up[1] = y;
	if (x1 > s->up[2]) s->up[2] = x1;
	if (y1 > s->up[3]) s->up[3] = y1;
}

static void fill(session *s, int x, int y, int w, int h, uint32_t color)
{
	int x1 = x + w, y1 = y + h;
	if (x < 0) x = 0;
	if (y < 0) y = 0;
	if (x1 > s->fbw) x1 = s->fbw;
	if (y1 > s->fbh) y1 = s->fbh;
	for (int j = y; j < y1; j++)
		for (int i = x; i < x1; i++)
			s->fb[j * s->fbw + i] = color;
	up_add(s, x, y, x1 - x, y1 - y);
}

/* The area below the windows: the taskbar (desktops) or the tray strip of the Java side. */
static int bottom_strip(session *s) { return desktop_type(s) ? 28 : 22; }

static void window_rect(session *s, int i, int *x, int *y, int *w, int *h)
{
	int usable = s->fbh - bottom_strip(s);
	*x = s->fbw / 10 + i * 24;
	*y = usable / 10 + i * 24;
	*w = s->fbw * 7 / 10;
	*h = usable * 7 / 10;
}

/* The boxes of a window: close on the title bar (programs only), camera and album in the body. */
static void box_rect(session *s, int i, int which, int *bx, int *by)
{
	int x, y, w, h;
	window_rect(s, i, &x, &y, &w, &h);
	if (which == 0) {          /* close */
		*bx = x + w - 20;
		*by = y + 4;
	} else if (which == 1) {   /* camera */
		*bx = x + w - 40;
		*by = y + 32;
	} else {                   /* album */
		*bx = x + w - 76;
		*by = y + 32;
	}
}

static int in_box(int px, int py, int bx, int by, int bw, int bh)
{
	return px >= bx && px < bx + bw && py >= by && py < by + bh;
}

static void char_cell(session *s, int index, int *cx, int *cy)
{
	int x, y, w, h, col = 0, row = 0;
	window_rect(s, s->nwin - 1, &x, &y, &w, &h);
	int cols = (w - 20) / 10;
	for (int i = 0; i < index; i++) {
		if (s->text[i] == '\n' || ++col >= cols) {
			col = 0;
			row++;
		}
	}
	*cx = x + 10 + col * 10;
	*cy = y + 64 + row * 16;
}

static void draw_char(session *s, int index)
{
	int x, y;
	char_cell(s, index, &x, &y);
	if (s->text[index] != '\n' && s->text[index] != ' ')
		fill(s, x, y, 8, 12, C_TEXT);
}

static void draw_window(session *s, int i)
{
	int x, y, w, h, bx, by;
	int top = i == s->nwin - 1;
	window_rect(s, i, &x, &y, &w, &h);
	fill(s, x, y, w, h, C_BORDER);
	fill(s, x + 1, y + 1, w - 2, 22, top ? C_TITLE : C_TITLE_OFF);
	fill(s, x + 1, y + 24, w - 2, h - 25, C_BODY);
	/* ruled lines, moved by the wheel */
	for (int ly = 24 + ((s->scroll % 20) + 20) % 20; ly < h - 2; ly += 20)
		fill(s, x + 1, y + ly, w - 2, 1, C_LINE);
	if (!desktop_type(s)) {
		box_rect(s, i, 0, &bx, &by);
		fill(s, bx, by, 16, 14, C_CLOSE);
	}
	box_rect(s, i, 1, &bx, &by);
	fill(s, bx, by, 28, 20, C_CAMERA);
	box_rect(s, i, 2, &bx, &by);
	fill(s, bx, by, 28, 20, C_ALBUM);
	/* one small picture per photo received from the client */
	for (int k = 0; k < s->win[i].photos && k < 8; k++) {
		int px = x + 10 + k * 70, py = y + h - 56;
		fill(s, px, py, 60, 46, C_BORDER);
		fill(s, px + 2, py + 2, 56, 22, 0xFF87CEEBu);
		fill(s, px + 2, py + 24, 56, 20, 0xFF4C9A3Fu);
	}
	if (top)
		for (int k = 0; k < s->ntext; k++)
			draw_char(s, k);
}

/* The Bitmap's size decides the frame's size. */
static int ensure_frame(JNIEnv *env, session *s)
{
	if (!s->bitmap)
		return 0;
	int w = (*env)->CallIntMethod(env, s->bitmap, s->m_width);
	int h = (*env)->CallIntMethod(env, s->bitmap, s->m_height);
	check(env, "Bitmap size");
	if (w <= 0 || h <= 0)
		return 0;
	if (w != s->fbw || h != s->fbh || !s->fb) {
		free(s->fb);
		s->fb = calloc((size_t)w * h, sizeof(uint32_t));
		s->fbw = w;
		s->fbh = h;
	}
	return s->fb != NULL;
}

static void draw_scene(JNIEnv *env, session *s)
{
	if (!ensure_frame(env, s))
		return;
	fill(s, 0, 0, s->fbw, s->fbh, desktop_type(s) ? C_DESKTOP : C_APPBACK);
	if (desktop_type(s)) {
		fill(s, 0, s->fbh - 28, s->fbw, 28, C_TASKBAR);
		fill(s, 4, s->fbh - 24, 40, 20, C_TITLE);
	}
	for (int i = 0; i < s->nwin; i++)
		draw_window(s, i);
	s->need_redraw = 0;
}

/* Copies the changed area of the frame into the Bitmap and hands it to fetchRect. */
static void flush(JNIEnv *env, session *s)
{
	if (!s->has_up || !s->fb || !s->bitmap)
		return;
	int x = s->up[0], y = s->up[1], w = s->up[2] - s->up[0], h = s->up[3] - s->up[1];
	s->has_up = 0;
	jintArray arr = (*env)->NewIntArray(env, w * h);
	if (!arr) {
		check(env, "NewIntArray");
		return;
	}
	for (int j = 0; j < h; j++)
		(*env)->SetIntArrayRegion(env, arr, j * w, w, (const jint *)&s->fb[(y + j) * s->fbw + x]);
	(*env)->CallVoidMethod(env, s->bitmap, s->m_pixels, arr, 0, w, x, y, w, h);
	(*env)->DeleteLocalRef(env, arr);
	check(env, "Bitmap.setPixels");

	pthread_mutex_lock(&s->lock);
	if (!s->has_dirty) {
		s->dirty[0] = x; s->dirty[1] = y; s->dirty[2] = x + w; s->dirty[3] = y + h;
		s->has_dirty = 1;
	} else {
		if (x < s->dirty[0]) s->dirty[0] = x;
		if (y < s->dirty[1]) s->dirty[1] = y;
		if (x + w > s->dirty[2]) s->dirty[2] = x + w;
		if (y + h > s->dirty[3]) s->dirty[3] = y + h;
	}
	pthread_mutex_unlock(&s->lock);
}

/* ---------------------------------------------------------------- the pretend remote computer */

static void start_program(session *s, const char *title)
{
	if (s->nwin >= MAX_WINDOWS) {
		logf_("no room for another window, '%s' not started", title);
		return;
	}
	window *w = &s->win[s->nwin++];
	s->counter++;
	w->hwnd = 0x20000 + s->counter * 0x10;
	w->pid = 2000 + s->counter;
	w->photos = 0;
	snprintf(w->title, sizeof(w->title), "%s", title);
	s->ntext = 0;
	s->need_redraw = 1;
	logf_("started program '%s' hwnd=%x pid=%d", w->title, w->hwnd, w->pid);

	unsigned char icon[1024];
	int iconlen = make_icon(icon, 0x3070C0);
	int be = s->shell != SHELL_OLD;
	buf p = { .n = 0 };
	if (s->shell == SHELL_V2) {
		/* SHELL_CMTS program info: pid, 24 reserved bytes, title, icon */
		put32be(&p, w->pid);
		putzero(&p, 24);
		putfield(&p, w->title, 128);
		put32be(&p, iconlen);
		putbytes(&p, icon, iconlen);
		shell_send(s, 0x11, w->hwnd, &p, 50);
	}
	if (!s->tray_shown && !desktop_type(s)) {
		/* SHELL_CMTS_TRAYMSG, add: pid, flag, icon id, callback message, reserved, tip, icon */
		s->tray_shown = 1;
		p.n = 0;
		put32(&p, w->pid, be);
		put8(&p, 0);
		put32(&p, 1, be);
		put32(&p, 0x8001, be);
		putzero(&p, 4);
		putfield(&p, w->title, 128);
		put32(&p, iconlen, be);
		putbytes(&p, icon, iconlen);
		shell_send(s, s->shell == SHELL_OLD ? 48 : 0x30, w->hwnd, &p, 80);
	}
}

static void raise_window(session *s, int i)
{
	if (i < 0 || i >= s->nwin - 1)
		return;
	window w = s->win[i];
	memmove(&s->win[i], &s->win[i + 1], (s->nwin - 1 - i) * sizeof(window));
	s->win[s->nwin - 1] = w;
	s->ntext = 0;
	s->need_redraw = 1;
	if (s->shell == SHELL_V2)
		shell_send(s, 0x22, w.hwnd, NULL, 20);
}

static int find_window(session *s, int hwnd)
{
	for (int i = 0; i < s->nwin; i++)
		if (s->win[i].hwnd == hwnd)
			return i;
	return -1;
}

static void close_window(session *s, int i)
{
	if (i < 0 || i >= s->nwin)
		return;
	window w = s->win[i];
	memmove(&s->win[i], &s->win[i + 1], (s->nwin - 1 - i) * sizeof(window));
	s->nwin--;
	s->ntext = 0;
	s->need_redraw = 1;
	logf_("program hwnd=%x pid=%d closed, %d left", w.hwnd, w.pid, s->nwin);
	buf p = { .n = 0 };
	if (s->shell == SHELL_V2) {
		shell_send(s, 0x14, w.hwnd, NULL, 20);
		put32be(&p, w.pid);
		put32be(&p, 0);
		shell_send(s, 0x41, 0, &p, 40);
	} else if (s->shell == SHELL_OLD) {
		put32le(&p, w.pid);
		put32le(&p, 0);
		shell_send(s, 65, 0, &p, 40);
		if (s->nwin == 0)
			shell_send(s, 61455, 0, NULL, 60);
	}
	/* the last program gone, the remote side logs the session off */
	if (s->nwin == 0)
		post(s, EV_END, 500, LOOP_PEER_CLOSE, 0, 0, NULL, 0);
}

/* A short rising two-note chime, 22050 Hz, stereo, 16 bit, queued for fetchWaveData. */
static void queue_chime(session *s)
{
	const int rate = 22050, frames = rate * 3 / 10;
	chunk *c = malloc(sizeof(chunk) + frames * 4);
	c->next = NULL;
	c->len = frames * 4;
	for (int i = 0; i < frames; i++) {
		int period = i < frames / 2 ? rate / 660 : rate / 880;
		int phase = i % period;
		int tri = phase < period / 2 ? phase * 4 * 8000 / period - 8000 : 24000 - phase * 4 * 8000 / period;
		int v = tri * (frames - i) / frames;
		c->data[i * 4 + 0] = c->data[i * 4 + 2] = (unsigned char)v;
		c->data[i * 4 + 1] = c->data[i * 4 + 3] = (unsigned char)(v >> 8);
	}
	pthread_mutex_lock(&s->lock);
	chunk **p = &s->waves;
	while (*p)
		p = &(*p)->next;
	*p = c;
	pthread_mutex_unlock(&s->lock);
}

/* The remote clipboard announces its text (CB_FORMAT_LIST with unicode text). */
static void clip_announce(session *s)
{
	buf p = { .n = 0 };
	put32le(&p, 13);
	putzero(&p, 32);
	send_process(s, 5, 2, &p, 10);
}

static void add_char(session *s, int ch)
{
	if (s->nwin == 0)
		return;
	if (ch == 8) {
		if (s->ntext > 0) {
			int x, y;
			s->ntext--;
			char_cell(s, s->ntext, &x, &y);
			fill(s, x, y, 8, 12, C_BODY);
		}
		return;
	}
	if (ch == '\r')
		ch = '\n';
	if (ch != '\n' && ch < 32)
		return;
	if (s->ntext >= MAX_TEXT - 1)
		return;
	s->text[s->ntext] = ch < 128 ? (char)ch : '?';
	draw_char(s, s->ntext);
	s->ntext++;
}

static void copy_text(session *s)
{
	memcpy(s->remote_clip, s->text, s->ntext);
	s->remote_clip[s->ntext] = 0;
	logf_("remote clipboard now holds %d characters", s->ntext);
	if (s->clip)
		clip_announce(s);
}

static void paste_text(session *s)
{
	for (const char *c = s->remote_clip; *c; c++)
		add_char(s, (unsigned char)*c);
}

/* US layout: scancode -> character, without and with shift. */
static int scancode_char(int code, int shift)
{
	static const char *row1 = "1234567890-=", *row1s = "!@#$%^&*()_+";
	static const char *row2 = "qwertyuiop[]", *row3 = "asdfghjkl;'`", *row4 = "\\zxcvbnm,./";
	static const char *row2s = "QWERTYUIOP{}", *row3s = "ASDFGHJKL:\"~", *row4s = "|ZXCVBNM<>?";
	if (code >= 0x02 && code <= 0x0D) return (shift ? row1s : row1)[code - 0x02];
	if (code >= 0x10 && code <= 0x1B) return (shift ? row2s : row2)[code - 0x10];
	if (code >= 0x1E && code <= 0x29) return (shift ? row3s : row3)[code - 0x1E];
	if (code >= 0x2B && code <= 0x35) return (shift ? row4s : row4)[code - 0x2B];
	if (code == 0x39) return ' ';
	if (code == 0x1C) return '\n';
	if (code == 0x0E) return 8;
	return 0;
}

static void on_key(session *s, int flags, int type, int code)
{
	int down = !(flags & 0x8000);
	if (type == 5) {
		if (down)
			add_char(s, code);
		return;
	}
	if (code == 0x1D) { s->ctrl = down; return; }
	if (code == 0x2A || code == 0x36) { s->shift = down; return; }
	if (!down)
		return;
	if (s->ctrl && code == 0x2E) { copy_text(s); return; }
	if (s->ctrl && code == 0x2F) { paste_text(s); return; }
	int ch = scancode_char(code, s->shift);
	if (ch)
		add_char(s, ch);
}

static void draw_line(session *s, int x0, int y0, int x1, int y1)
{
	int dx = abs(x1 - x0), dy = abs(y1 - y0), steps = dx > dy ? dx : dy;
	if (steps == 0)
		steps = 1;
	for (int i = 0; i <= steps; i++)
		fill(s, x0 + (x1 - x0) * i / steps - 2, y0 + (y1 - y0) * i / steps - 2, 4, 4, C_TRAIL);
}

static void on_mouse(session *s, int flags, int x, int y)
{
	if (flags & 0x0200) {
		/* the wheel comes twice, with and without 0x8000: the second one counts */
		if (!(flags & 0x8000)) {
			s->scroll += (flags & 0x100) ? -20 : 20;
			s->need_redraw = 1;
		}
		return;
	}
	if ((flags & 0x8000) && (flags & 0x1000)) {
		int bx, by, top = s->nwin - 1;
		if (top >= 0) {
			box_rect(s, top, 0, &bx, &by);
			if (!desktop_type(s) && in_box(x, y, bx, by, 16, 14)) {
				close_window(s, top);
				return;
			}
			for (int which = 1; which <= 2; which++) {
				box_rect(s, top, which, &bx, &by);
				if (in_box(x, y, bx, by, 28, 20)) {
					int task = ++s->eim_next_task & 0x7FFF;
					logf_("asking the client for a photo from the %s, task %d", which == 1 ? "camera" : "album", task);
					eim_send(s, EIM_MSG_OPEN, task, which == 1 ? 1 : 0, 10);
					return;
				}
			}
			/* a click on a lower window brings it to the front */
			for (int i = top; i >= 0; i--) {
				int wx, wy, ww, wh;
				window_rect(s, i, &wx, &wy, &ww, &wh);
				if (in_box(x, y, wx, wy, ww, wh)) {
					if (i != top) {
						raise_window(s, i);
						return;
					}
					/* a click into the text area: SHELL_CMTS_KEYBOARD asks for the soft keyboard */
					if (s->shell != SHELL_NONE && y >= wy + 24) {
						buf p = { .n = 0 };
						int be = s->shell != SHELL_OLD;
						put32(&p, 0, be);
						put32(&p, x, be);
						put32(&p, y, be);
						shell_send(s, 0x31, 0, &p, 10);
					}
					break;
				}
			}
		}
		fill(s, x - 4, y - 4, 8, 8, C_LEFT);
		s->left_down = 1;
		s->last_x = x;
		s->last_y = y;
	} else if ((flags & 0x8000) && (flags & 0x2000)) {
		fill(s, x - 4, y - 4, 8, 8, C_RIGHT);
	} else if (flags & 0x1000) {
		s->left_down = 0;
	} else if ((flags & 0x0800) && s->left_down) {
		draw_line(s, s->last_x, s->last_y, x, y);
		s->last_x = x;
		s->last_y = y;
	}
}

/* Shell write channel 2: the client's shell commands. */
static void on_shell_packet(session *s, const unsigned char *d, int n)
{
	if (n < 10)
		return;
	int old = s->shell == SHELL_OLD;
	int type = old ? get16le(d) : get16be(d);
	int hwnd = old ? get32le(d + 2) : get32be(d + 2);
	const unsigned char *body = d + 10;
	int len = n - 10;
	buf p = { .n = 0 };
	char path[261], title[64];

	switch (type) {
	case 0xFFFF: /* version (V2) */
		shell_send(s, 0xFFFF, 0, NULL, 20);
		break;
	case 0xEEEE: /* version (old) */
		shell_send(s, 0xEEEE, 0, NULL, 20);
		break;
	case 0xF003: /* client version (VDI) */
		shell_send(s, 176, 0, NULL, 20);
		break;
	case 0xF04F: /* options sent: the shell is configured */
		shell_send(s, 2, 0, NULL, 50);
		/* the old shell then asks for its program */
		if (old && !desktop_type(s))
			shell_send(s, 3, 0, NULL, 80);
		break;
	case 0xF030: /* heartbeat */
		shell_send(s, 0x60, 0, NULL, 10);
		break;
	case 0xF000: /* start a program */
		if (desktop_type(s)) {
			logf_("start request ignored on a desktop session");
			break;
		}
		/* V2 body: rcid, 0, [no-shell flag], path; old body: rcid, 0, path */
		if (old)
			getfield(body + 8, len - 8, 260, path, sizeof(path));
		else
			getfield(body + (len == 12 + 1240 ? 12 : 8), len - 8, 260, path, sizeof(path));
		basename_of(path, title, sizeof(title), "program");
		start_program(s, title);
		break;
	case 0xF071: /* open a document (V2): rcid, storage id, path */
		if (len >= 8) {
			int rcid = get32be(body);
			getfield(body + 8, len - 8, 260, path, sizeof(path));
			basename_of(path, title, sizeof(title), "");
			if (title[0])
				start_program(s, title);
			put32be(&p, rcid);
			put32be(&p, title[0] ? 0 : 1);
			shell_send(s, 0xF072, 0, &p, 100);
		}
		break;
	case 0xF023: /* bring a window to the front */
		raise_window(s, find_window(s, hwnd));
		break;
	case 0xF022: /* close a window */
	case 0xF024: /* kill a window */
		close_window(s, find_window(s, hwnd));
		break;
	case 0xF011: /* a mouse message on a tray icon */
		if (len >= 12) {
			int msg = old ? get32le(body + 8) : get32be(body + 8);
			logf_("tray icon message %d", msg);
			if ((msg == 514 || msg == 515) && s->nwin > 1)
				raise_window(s, 0);
		}
		break;
	case 0xF051: /* typed text (UTF-8) */
		for (int i = 0; i < len; i++)
			if ((body[i] & 0xC0) != 0x80)
				add_char(s, body[i] < 128 ? body[i] : '?');
		break;
	case 0xF021: /* horizontal wheel */
		logf_("horizontal wheel %d", len >= 4 ? get32be(body) : 0);
		break;
	case 0xF00F: /* log off */
		s->logged_off = 1;
		logf_("client logs off");
		if (s->shell == SHELL_V2)
			shell_send(s, 0xF00F, 0, NULL, 20);
		else if (old)
			shell_send(s, 61455, 0, NULL, 20);
		post(s, EV_END, 300, LOOP_PEER_CLOSE, 0, 0, NULL, 0);
		break;
	case 0xF004: /* close the virtual desktop */
		logf_("client closes the desktop");
		post(s, EV_END, 200, LOOP_PEER_CLOSE, 0, 0, NULL, 0);
		break;
	case 0xF001: /* work area */
	case 0xF041: /* session options */
		break;
	default:
		logf_("shell command %x not handled", type);
	}
}

/* Logon write channel 4: the credentials. */
static void on_logon_packet(session *s, const unsigned char *d, int n)
{
	char user[364];
	if (n < 10 || get16be(d) != 61552)
		return;
	getfield(d + 10, n - 10, 363, user, sizeof(user));
	logf_("logon of '%s'", user);
	/* RAPP_LOGON_CMTS_LOGON_STATE 1..4, then the shell starts */
	for (int state = 1; state <= 4; state++) {
		buf p = { .n = 0 };
		put32be(&p, state);
		put32be(&p, 0);
		logon_send(s, 160, &p, 150 * state);
	}
	shell_send(s, 0, 0, NULL, 700);
}

/* Clipboard channel 5: header type, flags, length (little-endian), then data. */
static void on_clip_packet(session *s, const unsigned char *d, int n)
{
	if (n < 8)
		return;
	int type = get16le(d), len = get32le(d + 4);
	const unsigned char *body = d + 8;
	if (len > n - 8)
		len = n - 8;
	buf p = { .n = 0 };
	switch (type) {
	case 2: /* the client has new formats: ask for the unicode text */
		if (len >= 36) {
			put32le(&p, 13);
			send_process(s, 5, 4, &p, 10);
		}
		break;
	case 4: /* the client asks for the remote text */
		if (len >= 4 && get32le(body) == 1) {
			putbytes(&p, s->remote_clip, (int)strlen(s->remote_clip));
			put8(&p, 0);
		} else {
			for (const char *c = s->remote_clip; *c; c++)
				put16le(&p, (unsigned char)*c);
			put16le(&p, 0);
		}
		send_process(s, 5, 5, &p, 10);
		break;
	case 5: { /* the client's text, UTF-16LE */
		int k = 0;
		for (int i = 0; i + 1 < len && k < MAX_TEXT - 1; i += 2) {
			int ch = get16le(body + i);
			if (ch == 0)
				break;
			s->remote_clip[k++] = ch < 128 ? (char)ch : '?';
		}
		s->remote_clip[k] = 0;
		logf_("remote clipboard received %d characters", k);
		break;
	}
	default:
		break;
	}
}

/* EIM channel 10: the client side (nvceim.c) checks and uploads a photo. */
static eim_task *eim_find(session *s, int id, int create)
{
	eim_task *free_slot = NULL;
	for (int i = 0; i < MAX_EIM_TASKS; i++) {
		if (s->eim[i].id == id)
			return &s->eim[i];
		if (!s->eim[i].id && !free_slot)
			free_slot = &s->eim[i];
	}
	if (create && free_slot) {
		memset(free_slot, 0, sizeof(*free_slot));
		free_slot->id = id;
		return free_slot;
	}
	return NULL;
}

static void eim_done(eim_task *t)
{
	if (t->out)
		fclose(t->out);
	memset(t, 0, sizeof(*t));
}

static void on_eim_packet(session *s, const unsigned char *d, int n)
{
	if (n < EIM_HEADER_SIZE)
		return;
	int type = get16le(d + 2), task = get16le(d + 6), len = get32le(d + 8);
	const unsigned char *body = d + EIM_HEADER_SIZE;
	if (len > n - EIM_HEADER_SIZE)
		len = n - EIM_HEADER_SIZE;
	eim_task *t;
	switch (type) {
	case EIM_REQ_CREATE:
		logf_("EIM client '%.*s' ready", len, body);
		break;
	case EIM_REQ_CHECK:
		t = eim_find(s, task, 1);
		if (!t || len < 4) {
			eim_send(s, EIM_MSG_TRANS_FAILED, task, 0, 10);
			break;
		}
		t->size = get32le(body);
		const char *dir = getenv("NGS_STUB_EIM_DIR");
		if (dir && *dir) {
			char name[512];
			snprintf(name, sizeof(name), "%s/eim_%d_%d.jpg", dir, s->counter, task);
			t->out = fopen(name, "wb");
		}
		logf_("EIM task %d: file of %d bytes announced", task, t->size);
		eim_send(s, EIM_MSG_CHECK_ACK, task, 0, 20);
		break;
	case EIM_REQ_DATA:
		t = eim_find(s, task, 0);
		if (!t)
			break;
		t->got += len;
		if (t->out)
			fwrite(body, 1, len, t->out);
		int pct = t->size > 0 ? (int)((long long)t->got * 100 / t->size) : 100;
		if (pct >= t->last_pct + 10 || pct >= 100) {
			t->last_pct = pct;
			eim_send(s, EIM_MSG_PROGRESS, task, pct, 0);
		}
		break;
	case EIM_REQ_DATA_END:
		t = eim_find(s, task, 0);
		if (!t)
			break;
		logf_("EIM task %d: %d of %d bytes received", task, t->got, t->size);
		/* later than the client's own bookkeeping after its blocking send returns */
		eim_send(s, t->got == t->size ? EIM_MSG_TRANS_END : EIM_MSG_TRANS_FAILED, task, 0, 300);
		if (t->got == t->size && s->nwin > 0) {
			s->win[s->nwin - 1].photos++;
			s->need_redraw = 1;
		}
		eim_done(t);
		break;
	case EIM_REQ_CANCEL:
		t = eim_find(s, task, 0);
		if (t)
			eim_done(t);
		eim_send(s, EIM_MSG_TRANS_CANCEL, task, 0, 10);
		break;
	default:
		break;
	}
}

static void on_packet(session *s, int channel, const unsigned char *d, int n)
{
	switch (channel) {
	case 2:
		on_shell_packet(s, d, n);
		break;
	case 4:
		on_logon_packet(s, d, n);
		break;
	case 5:
		on_clip_packet(s, d, n);
		break;
	case 7:
		/* microphone data: counted only, logged every 100000 bytes */
		if ((s->audin_bytes + n) / 100000 != s->audin_bytes / 100000)
			logf_("microphone: %lld bytes received", s->audin_bytes + n);
		s->audin_bytes += n;
		break;
	case EIM_CHANNEL:
		on_eim_packet(s, d, n);
		break;
	default:
		break;
	}
}

/* ---------------------------------------------------------------- the loop */

static void call_process(JNIEnv *env, session *s, int channel, int type, const unsigned char *d, int n)
{
	jbyteArray arr = (*env)->NewByteArray(env, n);
	if (!arr) {
		check(env, "NewByteArray");
		return;
	}
	if (n > 0)
		(*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)d);
	(*env)->CallVoidMethod(env, s->conn, s->m_process, channel, type, arr);
	(*env)->DeleteLocalRef(env, arr);
	check(env, "RdpConn.process");
}

static void channel_connected(JNIEnv *env, session *s, int type)
{
	(*env)->CallVoidMethod(env, s->conn, s->m_channel, type);
	check(env, "RdpConn.onChannelConnected");
}

/* An arrow, 12 x 19, hot spot at its tip. */
static void send_cursor(JNIEnv *env, session *s)
{
	enum { W = 12, H = 19 };
	jint px[W * H];
	for (int y = 0; y < H; y++)
		for (int x = 0; x < W; x++) {
			jint c = 0;
			if (y < 16 && x <= y * 11 / 15) {
				int edge = x == 0 || x == y * 11 / 15 || y == 15;
				c = edge ? (jint)0xFF000000 : (jint)0xFFFFFFFF;
			} else if (y >= 12 && x >= 4 && x <= 6) {
				c = (jint)0xFF000000;
			}
			px[y * W + x] = c;
		}
	jintArray arr = (*env)->NewIntArray(env, W * H);
	if (!arr) {
		check(env, "NewIntArray");
		return;
	}
	(*env)->SetIntArrayRegion(env, arr, 0, W * H, px);
	(*env)->CallVoidMethod(env, s->conn, s->m_cursor, 0, 0, W, H, arr);
	(*env)->DeleteLocalRef(env, arr);
	check(env, "RdpConn.setCursor");
}

/* What a remote computer says first, in the order the Java channels expect. */
static void start_session(JNIEnv *env, session *s)
{
	s->nwin = 0;
	s->ntext = 0;
	s->tray_shown = 0;
	s->scroll = 0;
	s->left_down = s->ctrl = s->shift = 0;
	if (desktop_type(s)) {
		s->win[0].hwnd = 0x10010;
		s->win[0].pid = 1000;
		s->win[0].photos = 0;
		snprintf(s->win[0].title, sizeof(s->win[0].title), "Desktop");
		s->nwin = 1;
	}
	draw_scene(env, s);
	flush(env, s);
	send_cursor(env, s);

	if (s->shell != SHELL_NONE) {
		channel_connected(env, s, 1);
		channel_connected(env, s, 2);
	}
	if (s->rc_type == 2 || s->rc_type == 3 || s->rc_type == 5) {
		channel_connected(env, s, 3);
		channel_connected(env, s, 4);
		/* RAPP_LOGON_CMTS_INIT_READY: the client answers with its credentials */
		logon_send(s, 0, NULL, 100);
	} else if (s->shell != SHELL_NONE) {
		/* SHELL_CMTS_INIT_READY */
		shell_send(s, 0, 0, NULL, 100);
	}
	if (s->clip) {
		channel_connected(env, s, 5);
		send_process(s, 5, 1, NULL, 200); /* CB_MONITOR_READY */
	}
	if (s->snd) {
		buf p = { .n = 0 };
		channel_connected(env, s, 6);
		/* format: PCM, then its WAVEFORMATEX: 2 channels, 22050 Hz, 16 bit */
		put16le(&p, 1);
		put16le(&p, 1); put16le(&p, 2); put32le(&p, 22050); put32le(&p, 88200);
		put16le(&p, 4); put16le(&p, 16); put16le(&p, 0);
		send_process(s, 6, 7, &p, 300);
		p.n = 0;
		put32le(&p, 0);
		send_process(s, 6, 4, &p, 350);
		queue_chime(s);
		send_process(s, 6, 5, NULL, 1500);
	}
	if (s->audin) {
		buf p = { .n = 0 };
		channel_connected(env, s, 7);
		put16le(&p, 1);
		send_process(s, 7, 3, &p, 300);
		send_process(s, 7, 1, NULL, 350);
	}
	channel_connected(env, s, EIM_CHANNEL);
	eim_send(s, EIM_MSG_INIT, 0, 0, 400);
}

/*
 * Whether the Java object of a channel exists yet: the clipboard channel, for one, is built later
 * on the UI thread. Unknown fields count as ready.
 */
static int channel_ready(JNIEnv *env, session *s, int channel)
{
	static const char *const fields[][2] = {
		{ "comReadVChannel", "Lcom/garsadex/vpn/rdp/proto/channels/heartbeat/ComHeartbeatVChannel;" },
		{ "logonReadVChannel", "Lcom/garsadex/vpn/rdp/proto/channels/logon/LogonReadChannel;" },
		{ "clipboardVChannel", "Lcom/garsadex/vpn/rdp/proto/channels/clipboard/ClipboardVChannel;" },
		{ "soundVChannel", "Lcom/garsadex/vpn/rdp/proto/channels/sound/SoundVChannel;" },
		{ "audinVChannel", "Lcom/garsadex/vpn/rdp/proto/channels/audin/AudinChannel;" },
		{ "eimVChannel", "Lcom/garsadex/vpn/rdp/proto/channels/eim/EIMVChannel;" },
	};
	int i;
	switch (channel) {
	case 1: i = 0; break;
	case 3: i = 1; break;
	case 5: i = 2; break;
	case 6: i = 3; break;
	case 7: i = 4; break;
	case EIM_CHANNEL: i = 5; break;
	default: return 1;
	}
	jclass cls = (*env)->GetObjectClass(env, s->conn);
	jfieldID f = (*env)->GetFieldID(env, cls, fields[i][0], fields[i][1]);
	(*env)->DeleteLocalRef(env, cls);
	if (!f) {
		(*env)->ExceptionClear(env);
		return 1;
	}
	jobject o = (*env)->GetObjectField(env, s->conn, f);
	if (!o)
		return 0;
	(*env)->DeleteLocalRef(env, o);
	return 1;
}

static void handle(JNIEnv *env, session *s, event *e)
{
	switch (e->kind) {
	case EV_PROCESS:
		/* a message for a channel the Java side has not built yet waits, for up to 10 s */
		if (!channel_ready(env, s, e->a) && e->c < 50) {
			post(s, EV_PROCESS, 200, e->a, e->b, e->c + 1, e->data, e->len);
			break;
		}
		call_process(env, s, e->a, e->b, e->data, e->len);
		break;
	case EV_PACKET:
		on_packet(s, e->a, e->data, e->len);
		break;
	case EV_MOUSE:
		on_mouse(s, e->a, e->b, e->c);
		break;
	case EV_KEY:
		on_key(s, e->a, e->b, e->c);
		break;
	case EV_RESOLUTION:
		(*env)->CallVoidMethod(env, s->conn, s->m_resolution, e->a, e->b);
		check(env, "RdpConn.dealSrapResolution");
		break;
	case EV_END:
		s->end_code = e->a;
		break;
	}
}

/* ---------------------------------------------------------------- natives of NgsInstance */

#define NGS(name) Java_com_garsadex_vpn_rdp_proto_NgsInstance_##name

static int opt_int(JNIEnv *env, jobject opts, const char *name, int def)
{
	jclass cls = (*env)->GetObjectClass(env, opts);
	jfieldID f = (*env)->GetFieldID(env, cls, name, "I");
	(*env)->DeleteLocalRef(env, cls);
	if (!f) {
		(*env)->ExceptionClear(env);
		return def;
	}
	return (*env)->GetIntField(env, opts, f);
}

static int opt_bool(JNIEnv *env, jobject opts, const char *name)
{
	jclass cls = (*env)->GetObjectClass(env, opts);
	jfieldID f = (*env)->GetFieldID(env, cls, name, "Z");
	(*env)->DeleteLocalRef(env, cls);
	if (!f) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->GetBooleanField(env, opts, f);
}

static void opt_str(JNIEnv *env, jobject opts, const char *name, char *out, int size)
{
	out[0] = 0;
	jclass cls = (*env)->GetObjectClass(env, opts);
	jfieldID f = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
	(*env)->DeleteLocalRef(env, cls);
	if (!f) {
		(*env)->ExceptionClear(env);
		return;
	}
	jstring str = (*env)->GetObjectField(env, opts, f);
	if (!str)
		return;
	const char *c = (*env)->GetStringUTFChars(env, str, NULL);
	if (c) {
		snprintf(out, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, str, c);
	}
	(*env)->DeleteLocalRef(env, str);
}

static void read_options(JNIEnv *env, session *s)
{
	jclass cls = (*env)->GetObjectClass(env, s->conn);
	jfieldID f = (*env)->GetFieldID(env, cls, "options", "Lcom/garsadex/vpn/rdp/proto/Options;");
	(*env)->DeleteLocalRef(env, cls);
	if (!f) {
		check(env, "RdpConn.options");
		return;
	}
	jobject opts = (*env)->GetObjectField(env, s->conn, f);
	if (!opts)
		return;
	s->rc_type = opt_int(env, opts, "rcType", 1);
	s->vpn_version = opt_int(env, opts, "vpnVersion", 6);
	s->retain = opt_int(env, opts, "retainTime", -1);
	s->clip = opt_bool(env, opts, "clipboardIncomingEnabled") || opt_bool(env, opts, "clipboardOutgoingEnabled");
	s->snd = opt_bool(env, opts, "sndEnabled");
	s->audin = opt_bool(env, opts, "audinEnabled");
	if (opt_bool(env, opts, "isSrap"))
		opt_str(env, opts, "srapIp", s->ip, sizeof(s->ip));
	else
		opt_str(env, opts, "ip", s->ip, sizeof(s->ip));
	(*env)->DeleteLocalRef(env, opts);

	if (s->rc_type < 2 || s->rc_type > 5)
		s->shell = SHELL_NONE;
	else if (s->vpn_version < 2)
		s->shell = SHELL_OLD;
	else if (s->rc_type == 4)
		s->shell = SHELL_VDI;
	else
		s->shell = SHELL_V2;
}

JNIEXPORT jint JNICALL NGS(ngsInit)(JNIEnv *env, jobject self, jobject conn)
{
	(void)self;
	if (!conn)
		return 0;
	for (int i = 0; i < MAX_SESSIONS; i++) {
		session *s = &sessions[i];
		if (s->used)
			continue;
		memset(s, 0, sizeof(*s));
		s->used = 1;
		s->conn = (*env)->NewGlobalRef(env, conn);
		pthread_mutex_init(&s->lock, NULL);
		pthread_cond_init(&s->wake, NULL);
		logf_("session %d created", i + 1);
		return i + 1;
	}
	logf_("no free session");
	return 0;
}

JNIEXPORT jboolean JNICALL NGS(ngsReinit)(JNIEnv *env, jobject self, jint h, jobject conn)
{
	(void)self;
	session *s = get_session(h);
	if (!s || !conn)
		return JNI_FALSE;
	clear_queue(s);
	(*env)->DeleteGlobalRef(env, s->conn);
	s->conn = (*env)->NewGlobalRef(env, conn);
	s->stop = 0;
	s->logged_off = 0;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL NGS(ngsUninit)(JNIEnv *env, jobject self, jint h)
{
	(void)self;
	session *s = get_session(h);
	if (!s)
		return;
	clear_queue(s);
	for (int i = 0; i < MAX_EIM_TASKS; i++)
		if (s->eim[i].id)
			eim_done(&s->eim[i]);
	if (s->conn)
		(*env)->DeleteGlobalRef(env, s->conn);
	free(s->fb);
	pthread_mutex_destroy(&s->lock);
	pthread_cond_destroy(&s->wake);
	memset(s, 0, sizeof(*s));
	logf_("session %d released", h);
}

/* Blocks briefly as a connection would; fails without a host address or when disconnected. */
JNIEXPORT jboolean JNICALL NGS(ngsConnect)(JNIEnv *env, jobject self, jint h, jint timeout)
{
	(void)self;
	session *s = get_session(h);
	if (!s)
		return JNI_FALSE;
	clear_queue(s);
	pthread_mutex_lock(&s->lock);
	s->stop = 0;
	pthread_mutex_unlock(&s->lock);
	s->logged_off = 0;
	read_options(env, s);
	logf_("connect to '%s', rctype %d, display mode %d, timeout %d ms", s->ip, s->rc_type, s->vpn_version, timeout);
	if (!s->ip[0] || strcmp(s->ip, "0.0.0.0") == 0) {
		logf_("no host address: connect fails");
		return JNI_FALSE;
	}
	for (int waited = 0; waited < 300; waited += 50) {
		usleep(50 * 1000);
		if (s->stop)
			return JNI_FALSE;
	}
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL NGS(ngsLoop)(JNIEnv *env, jobject self, jint h, jobject bitmap)
{
	(void)self;
	session *s = get_session(h);
	if (!s || !bitmap)
		return 1; /* RDP_LOOP_ERR_INIT */

	jclass conn_cls = (*env)->GetObjectClass(env, s->conn);
	s->m_process = (*env)->GetMethodID(env, conn_cls, "process", "(II[B)V");
	s->m_channel = (*env)->GetMethodID(env, conn_cls, "onChannelConnected", "(I)V");
	s->m_cursor = (*env)->GetMethodID(env, conn_cls, "setCursor", "(IIII[I)V");
	s->m_resolution = (*env)->GetMethodID(env, conn_cls, "dealSrapResolution", "(II)V");
	(*env)->DeleteLocalRef(env, conn_cls);
	jclass bmp_cls = (*env)->GetObjectClass(env, bitmap);
	s->m_width = (*env)->GetMethodID(env, bmp_cls, "getWidth", "()I");
	s->m_height = (*env)->GetMethodID(env, bmp_cls, "getHeight", "()I");
	s->m_pixels = (*env)->GetMethodID(env, bmp_cls, "setPixels", "([IIIIIII)V");
	(*env)->DeleteLocalRef(env, bmp_cls);
	if (!s->m_process || !s->m_channel || !s->m_cursor || !s->m_resolution
			|| !s->m_width || !s->m_height || !s->m_pixels) {
		check(env, "method lookup");
		return 7; /* RDP_LOOP_ERR_OTHER */
	}

	pthread_mutex_lock(&s->lock);
	s->bitmap = (*env)->NewGlobalRef(env, bitmap);
	pthread_mutex_unlock(&s->lock);
	s->end_code = -1;
	logf_("session %d running", h);
	start_session(env, s);

	int result = LOOP_NONE;
	for (;;) {
		event *ready = NULL, **tail = &ready;
		pthread_mutex_lock(&s->lock);
		if (s->stop) {
			pthread_mutex_unlock(&s->lock);
			result = s->logged_off ? LOOP_SELF_CLOSE : LOOP_SELF_DISCONN;
			break;
		}
		long long now = now_ms();
		if (!s->queue || s->queue->due > now) {
			long long until = s->queue ? s->queue->due : now + 200;
			if (until > now + 200)
				until = now + 200;
			struct timespec ts;
			clock_gettime(CLOCK_REALTIME, &ts);
			long long ns = ts.tv_nsec + (until - now) * 1000000LL;
			ts.tv_sec += ns / 1000000000LL;
			ts.tv_nsec = ns % 1000000000LL;
			pthread_cond_timedwait(&s->wake, &s->lock, &ts);
			now = now_ms();
		}
		while (s->queue && s->queue->due <= now) {
			*tail = s->queue;
			s->queue = s->queue->next;
			tail = &(*tail)->next;
		}
		*tail = NULL;
		pthread_mutex_unlock(&s->lock);

		while (ready) {
			event *e = ready;
			ready = e->next;
			handle(env, s, e);
			free_event(e);
		}
		if (s->need_redraw)
			draw_scene(env, s);
		flush(env, s);
		if (s->end_code >= 0) {
			result = s->end_code;
			logf_("the remote side ends session %d", h);
			break;
		}
	}

	/* the sound and microphone channels close with the session */
	jclass cls = (*env)->GetObjectClass(env, s->conn);
	jmethodID closed = (*env)->GetMethodID(env, cls, "onChannelDisconnected", "(I)V");
	(*env)->DeleteLocalRef(env, cls);
	if (closed && s->snd)
		(*env)->CallVoidMethod(env, s->conn, closed, 6);
	if (closed && s->audin)
		(*env)->CallVoidMethod(env, s->conn, closed, 7);
	check(env, "RdpConn.onChannelDisconnected");

	pthread_mutex_lock(&s->lock);
	(*env)->DeleteGlobalRef(env, s->bitmap);
	s->bitmap = NULL;
	pthread_mutex_unlock(&s->lock);
	logf_("session %d loop ends with %d", h, result);
	return result;
}

JNIEXPORT void JNICALL NGS(ngsDisconnect)(JNIEnv *env, jobject self, jint h)
{
	(void)env; (void)self;
	session *s = get_session(h);
	if (!s)
		return;
	pthread_mutex_lock(&s->lock);
	s->stop = 1;
	pthread_cond_signal(&s->wake);
	pthread_mutex_unlock(&s->lock);
}

/* Never called by the Java side. */
JNIEXPORT jboolean JNICALL NGS(ngsReconnect)(JNIEnv *env, jobject self, jint h, jint width, jint height,
		jint bpp, jint caps, jint flags)
{
	(void)env; (void)self; (void)width; (void)height; (void)bpp; (void)caps; (void)flags;
	return get_session(h) ? JNI_TRUE : JNI_FALSE;
}

/* Never called by the Java side. */
JNIEXPORT void JNICALL NGS(ngsReset)(JNIEnv *env, jobject self, jint h)
{
	(void)env; (void)self;
	session *s = get_session(h);
	if (s)
		clear_queue(s);
}

JNIEXPORT jint JNICALL NGS(sendMouseInput)(JNIEnv *env, jobject self, jint h, jint flags, jint x, jint y)
{
	(void)env; (void)self;
	session *s = get_session(h);
	if (!s)
		return -1;
	post(s, EV_MOUSE, 0, flags, x, y, NULL, 0);
	return 0;
}

/* RdpConn passes (flags, type 4 scancode / 5 unicode, code). */
JNIEXPORT jint JNICALL NGS(sendKbInput)(JNIEnv *env, jobject self, jint h, jint flags, jint type, jint code)
{
	(void)env; (void)self;
	session *s = get_session(h);
	if (!s)
		return -1;
	post(s, EV_KEY, 0, flags, type, code, NULL, 0);
	return 0;
}

/* The lock-key state: nothing on screen shows it. */
JNIEXPORT jint JNICALL NGS(sendKbSynchronize)(JNIEnv *env, jobject self, jint h, jint flags)
{
	(void)env; (void)self; (void)flags;
	return get_session(h) ? 0 : -1;
}

JNIEXPORT jboolean JNICALL NGS(sendSrapResolutionReq)(JNIEnv *env, jobject self, jint h, jint width, jint height)
{
	(void)env; (void)self;
	session *s = get_session(h);
	if (!s || width <= 0 || height <= 0)
		return JNI_FALSE;
	post(s, EV_RESOLUTION, 200, width, height, 0, NULL, 0);
	return JNI_TRUE;
}

/* Called from dealSrapResolution on the loop thread with the new Bitmap. */
JNIEXPORT jboolean JNICALL NGS(resizeWindow)(JNIEnv *env, jobject self, jint h, jobject bitmap, jint width, jint height)
{
	(void)self;
	session *s = get_session(h);
	if (!s || !bitmap)
		return JNI_FALSE;
	logf_("resize to %d x %d", width, height);
	pthread_mutex_lock(&s->lock);
	if (s->bitmap)
		(*env)->DeleteGlobalRef(env, s->bitmap);
	s->bitmap = (*env)->NewGlobalRef(env, bitmap);
	pthread_mutex_unlock(&s->lock);
	s->has_up = 0;
	s->need_redraw = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL NGS(sendVCPacket)(JNIEnv *env, jobject self, jint h, jint channel, jbyteArray data, jint len)
{
	(void)self;
	session *s = get_session(h);
	if (!s || !data)
		return JNI_FALSE;
	jsize size = (*env)->GetArrayLength(env, data);
	if (len < 0 || len > size)
		len = size;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	if (!bytes)
		return JNI_FALSE;
	post(s, EV_PACKET, 0, channel, 0, 0, bytes, len);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return JNI_TRUE;
}

/* The changed area since the last call, as x1, y1, x2, y2; zeros when nothing changed. */
JNIEXPORT void JNICALL NGS(fetchRect)(JNIEnv *env, jobject self, jint h, jintArray rect)
{
	(void)self;
	session *s = get_session(h);
	jint r[4] = { 0, 0, 0, 0 };
	if (!s || !rect || (*env)->GetArrayLength(env, rect) < 4)
		return;
	pthread_mutex_lock(&s->lock);
	if (s->has_dirty) {
		memcpy(r, s->dirty, sizeof(r));
		s->has_dirty = 0;
	}
	pthread_mutex_unlock(&s->lock);
	(*env)->SetIntArrayRegion(env, rect, 0, 4, r);
}

/* Copies the first queued sound part; completeWaveData then drops it. */
JNIEXPORT jint JNICALL NGS(fetchWaveData)(JNIEnv *env, jobject self, jint h, jbyteArray out)
{
	(void)self;
	session *s = get_session(h);
	if (!s || !out)
		return 0;
	int n = 0;
	pthread_mutex_lock(&s->lock);
	if (s->waves) {
		n = s->waves->len;
		jsize size = (*env)->GetArrayLength(env, out);
		if (n > size)
			n = size;
		(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)s->waves->data);
	}
	pthread_mutex_unlock(&s->lock);
	return n;
}

JNIEXPORT void JNICALL NGS(completeWaveData)(JNIEnv *env, jobject self, jint h)
{
	(void)env; (void)self;
	session *s = get_session(h);
	if (!s)
		return;
	pthread_mutex_lock(&s->lock);
	if (s->waves) {
		chunk *c = s->waves;
		s->waves = c->next;
		free(c);
	}
	pthread_mutex_unlock(&s->lock);
}

JNIEXPORT void JNICALL NGS(cleanSoundQueue)(JNIEnv *env, jobject self, jint h)
{
	(void)env; (void)self;
	session *s = get_session(h);
	if (!s)
		return;
	pthread_mutex_lock(&s->lock);
	while (s->waves) {
		chunk *c = s->waves;
		s->waves = c->next;
		free(c);
	}
	pthread_mutex_unlock(&s->lock);
}

/* The player took the format: the chime is already in that format. */
JNIEXPORT void JNICALL NGS(updateSndFormat)(JNIEnv *env, jobject self, jint h, jbyteArray format)
{
	(void)self;
	if (get_session(h) && format)
		logf_("sound format taken (%d bytes)", (int)(*env)->GetArrayLength(env, format));
}

JNIEXPORT void JNICALL NGS(updateAudinFormat)(JNIEnv *env, jobject self, jint h, jbyteArray format)
{
	(void)self;
	if (get_session(h) && format)
		logf_("microphone format taken (%d bytes)", (int)(*env)->GetArrayLength(env, format));
}

/* Never called by the Java side: USB redirection is not part of this stand-in. */
JNIEXPORT jboolean JNICALL NGS(updateUsbMap)(JNIEnv *env, jobject self, jint h, jint device, jint type, jint status)
{
	(void)env; (void)self; (void)device; (void)type; (void)status;
	return get_session(h) ? JNI_TRUE : JNI_FALSE;
}
