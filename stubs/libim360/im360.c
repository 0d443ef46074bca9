/*
 * Stand-in for libim360, the im360 SDK's native 360 engine (a renderer, not to be had here). It
 * holds the objects the SDK's Java classes wrap, only for the natives that the app reaches, and
 * draws nothing:
 * - a handle indexes a table of records (index and generation, so a stale handle finds nothing);
 * - a Player owns a scene (with a camera) and a config property bag;
 * - loadMedia hands the path to a com.im360.video.AndroidNativeVideo (a MediaPlayer): setDataSource,
 *   prepare, looping, start; the scene's time, duration, pause and seek are that player's;
 * - each render or renderEye sends a TimeChangeEvent to every listener added to the scene when the
 *   time moved, and a TapEvent after a tap, through the listener's javaOnEvent(Event);
 * - pan and pinch turn and zoom the camera; PlaneNodes are the scene's children, and getRayFromScreen
 *   and hitTest use the viewport from resize and the camera; property bags hold ints by key.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

enum { T_FREE, T_PLAYER, T_SCENE, T_CAMERA, T_BAG, T_LISTENER, T_EVENT, T_NODE, T_POOL, T_CATALOG_EVENT };
enum { EV_TIME_CHANGED = 0, EV_TAP = 1 };
enum { HUMAN_INPUT_STARTED = 0, HUMAN_INPUT_CHANGED = 1 };

#define MAX_LISTENERS 16
#define MAX_CHILDREN 64
#define MAX_KEYS 16
#define KEY_LEN 48

typedef struct {
    unsigned gen;
    int type;
    /* player */
    jlong scene, config;
    /* scene */
    jobject video;
    jlong camera;
    int paused, loop, active, user_motion, width, height, tap_pending;
    float last_time, tap_x, tap_y;
    jlong listeners[MAX_LISTENERS];
    int n_listeners;
    jlong children[MAX_CHILDREN];
    int n_children;
    /* camera: degrees */
    float yaw, pitch, fov, pinch_fov;
    /* node */
    float pos[3], size;
    jlong parent;
    /* listener or node: the Java object */
    jweak object;
    /* event */
    int event_id;
    float time, screen_x, screen_y;
    /* bag */
    char keys[MAX_KEYS][KEY_LEN];
    int values[MAX_KEYS];
    int n_keys;
} Rec;

static Rec **table = NULL;
static int table_size = 0, table_cap = 0;
static pthread_mutex_t lock;
static pthread_once_t lock_once = PTHREAD_ONCE_INIT;
static jlong config_handle = 0, pool_handle = 0;

static void make_lock(void) {
    pthread_mutexattr_t attr;
    pthread_mutexattr_init(&attr);
    pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &attr);
}

static void enter(void) { pthread_once(&lock_once, make_lock); pthread_mutex_lock(&lock); }
static void leave(void) { pthread_mutex_unlock(&lock); }

static jlong handle_of(int index) { return ((jlong) table[index]->gen << 32) | (jlong) (index + 1); }

static jlong rec_new(int type) {
    int i;
    for (i = 0; i < table_size; i++)
        if (table[i]->type == T_FREE) break;
    if (i == table_size) {
        if (table_size == table_cap) {
            table_cap = table_cap ? table_cap * 2 : 64;
            table = realloc(table, sizeof(Rec *) * table_cap);
        }
        table[table_size] = calloc(1, sizeof(Rec));
        table[table_size]->gen = 1;
        table_size++;
    }
    unsigned gen = table[i]->gen;
    memset(table[i], 0, sizeof(Rec));
    table[i]->gen = gen;
    table[i]->type = type;
    return handle_of(i);
}

/* The record of a live handle of that type (0 takes any type), or NULL. */
static Rec *rec_get(jlong handle, int type) {
    jlong index = (handle & 0xffffffffLL) - 1;
    if (handle <= 0 || index >= table_size) return NULL;
    Rec *r = table[index];
    if (r->type == T_FREE || r->gen != (unsigned) (handle >> 32)) return NULL;
    return (type == 0 || r->type == type) ? r : NULL;
}

static void rec_free(jlong handle) {
    Rec *r = rec_get(handle, 0);
    if (r) { r->type = T_FREE; r->gen++; }
}

/* ---- Java calls ---- */

static jboolean failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return JNI_TRUE; }
    return JNI_FALSE;
}

static void video_call(JNIEnv *env, jobject video, const char *name, const char *sig, ...) {
    va_list args;
    jclass cls = (*env)->GetObjectClass(env, video);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    va_start(args, sig);
    if (m) (*env)->CallVoidMethodV(env, video, m, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
}

static int video_int(JNIEnv *env, jobject video, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, video);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "()I");
    int v = m ? (*env)->CallIntMethod(env, video, m) : 0;
    (*env)->DeleteLocalRef(env, cls);
    return failed(env) ? 0 : v;
}

static void scene_release_video(JNIEnv *env, Rec *s) {
    if (s->video) {
        video_call(env, s->video, "release", "()V");
        failed(env);
        (*env)->DeleteGlobalRef(env, s->video);
        s->video = NULL;
    }
}

static void scene_set_paused(JNIEnv *env, Rec *s, int paused) {
    if (s->video && paused != s->paused) {
        video_call(env, s->video, paused ? "pause" : "start", "()V");
        failed(env);
    }
    s->paused = paused;
}

static float scene_time(JNIEnv *env, Rec *s) {
    return s->video ? video_int(env, s->video, "getCurrentPosition") / 1000.0f : 0.0f;
}

static void destroy(JNIEnv *env, jlong handle) {
    Rec *r = rec_get(handle, 0);
    if (!r) return;
    if (r->type == T_PLAYER) {
        destroy(env, r->scene);
        rec_free(r->config);
    } else if (r->type == T_SCENE) {
        scene_release_video(env, r);
        rec_free(r->camera);
        for (int i = 0; i < r->n_children; i++) {
            Rec *c = rec_get(r->children[i], T_NODE);
            if (c) c->parent = 0;
        }
    } else if (r->type == T_NODE) {
        Rec *p = rec_get(r->parent, 0);
        for (int i = 0; p && i < p->n_children; i++)
            if (p->children[i] == handle) {
                p->children[i] = p->children[--p->n_children];
                break;
            }
    }
    if (r->object) (*env)->DeleteWeakGlobalRef(env, r->object);
    rec_free(handle);
}

/* Sends one new event to every listener of the scene; stops if a listener throws. */
static void dispatch(JNIEnv *env, jlong scene, int event_id, float time, float x, float y) {
    Rec *s = rec_get(scene, T_SCENE);
    if (!s) return;
    jlong listeners[MAX_LISTENERS];
    int n = s->n_listeners;
    memcpy(listeners, s->listeners, sizeof(jlong) * n);
    jclass listener_cls = (*env)->FindClass(env, "com/im360/event/EventListener");
    jclass event_cls = (*env)->FindClass(env, event_id == EV_TAP ? "com/im360/event/TapEvent"
                                                                : "com/im360/event/TimeChangeEvent");
    if (!listener_cls || !event_cls) return;
    jmethodID on_event = (*env)->GetMethodID(env, listener_cls, "javaOnEvent", "(Lcom/im360/event/Event;)V");
    jmethodID ctor = (*env)->GetMethodID(env, event_cls, "<init>", "(JZ)V");
    for (int i = 0; i < n; i++) {
        Rec *l = rec_get(listeners[i], T_LISTENER);
        jobject listener = l ? (*env)->NewLocalRef(env, l->object) : NULL;
        if (!listener) continue;
        jlong eh = rec_new(T_EVENT);
        Rec *e = rec_get(eh, T_EVENT);
        e->event_id = event_id;
        e->time = time;
        e->screen_x = x;
        e->screen_y = y;
        jobject event = (*env)->NewObject(env, event_cls, ctor, eh, JNI_TRUE);
        if (event) (*env)->CallVoidMethod(env, listener, on_event, event);
        (*env)->DeleteLocalRef(env, listener);
        if (event) (*env)->DeleteLocalRef(env, event);
        if ((*env)->ExceptionCheck(env)) break;
    }
    (*env)->DeleteLocalRef(env, listener_cls);
    (*env)->DeleteLocalRef(env, event_cls);
}

static void render(JNIEnv *env, jlong player) {
    Rec *p = rec_get(player, T_PLAYER);
    Rec *s = p ? rec_get(p->scene, T_SCENE) : NULL;
    if (!s) return;
    jlong scene = p->scene;
    if (s->video) {
        float t = scene_time(env, s);
        if (t != s->last_time) {
            s->last_time = t;
            dispatch(env, scene, EV_TIME_CHANGED, t, 0, 0);
            if ((*env)->ExceptionCheck(env)) return;
        }
    }
    s = rec_get(scene, T_SCENE);
    if (s && s->tap_pending) {
        s->tap_pending = 0;
        dispatch(env, scene, EV_TAP, 0, s->tap_x, s->tap_y);
    }
}

#define FN(cls, name) Java_com_im360_##cls##_##name
#define LOCKED(body) { enter(); body; leave(); }

/* ---- com.im360.player.Player ---- */

JNIEXPORT jlong JNICALL FN(player_Player, jniCreate)(JNIEnv *env, jobject obj) {
    jlong h; LOCKED(h = rec_new(T_PLAYER)); return h;
}

JNIEXPORT jlong JNICALL FN(player_Player, jniInit)(JNIEnv *env, jobject obj, jlong h) {
    enter();
    Rec *p = rec_get(h, T_PLAYER);
    if (p) {
        jlong scene = rec_new(T_SCENE), camera = rec_new(T_CAMERA), config = rec_new(T_BAG);
        Rec *s = rec_get(scene, T_SCENE), *c = rec_get(camera, T_CAMERA);
        p = rec_get(h, T_PLAYER);
        s->camera = camera;
        s->width = s->height = 1;
        s->active = 1;
        c->fov = 90.0f;
        p->scene = scene;
        p->config = config;
    }
    leave();
    return h;
}

JNIEXPORT jlong JNICALL FN(player_Player, jniDestroy)(JNIEnv *env, jobject obj, jlong h) {
    LOCKED(destroy(env, h)); return 0;
}

JNIEXPORT jlong JNICALL FN(player_Player, jniGetConfig)(JNIEnv *env, jobject obj, jlong h) {
    jlong c = 0; LOCKED(Rec *p = rec_get(h, T_PLAYER); if (p) c = p->config); return c;
}

JNIEXPORT jlong JNICALL FN(player_Player, jniGetScene)(JNIEnv *env, jobject obj, jlong h) {
    jlong s = 0; LOCKED(Rec *p = rec_get(h, T_PLAYER); if (p && rec_get(p->scene, T_SCENE)) s = p->scene); return s;
}

JNIEXPORT void JNICALL FN(player_Player, jniSetActive)(JNIEnv *env, jobject obj, jlong h, jboolean active) {
    LOCKED(Rec *p = rec_get(h, T_PLAYER); Rec *s = p ? rec_get(p->scene, T_SCENE) : NULL;
           if (s) scene_set_paused(env, s, !active));
}

JNIEXPORT jboolean JNICALL FN(player_Player, jniLoadMedia)(JNIEnv *env, jobject obj, jlong h, jstring url) {
    jboolean ok = JNI_FALSE;
    enter();
    Rec *p = rec_get(h, T_PLAYER);
    Rec *s = p ? rec_get(p->scene, T_SCENE) : NULL;
    jclass cls = s && url ? (*env)->FindClass(env, "com/im360/video/AndroidNativeVideo") : NULL;
    if (cls) {
        scene_release_video(env, s);
        jobject video = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        if (video && !failed(env)) {
            video_call(env, video, "setDataSource", "(Ljava/lang/String;)V", url);
            if (!failed(env)) video_call(env, video, "prepare", "()V");
            if (!failed(env)) video_call(env, video, "setLooping", "(Z)V", (jboolean) s->loop);
            if (!failed(env) && !s->paused) video_call(env, video, "start", "()V");
            if (failed(env)) {
                video_call(env, video, "release", "()V");
                failed(env);
            } else {
                s->video = (*env)->NewGlobalRef(env, video);
                s->last_time = 0;
                ok = JNI_TRUE;
            }
            (*env)->DeleteLocalRef(env, video);
        }
        (*env)->DeleteLocalRef(env, cls);
    }
    failed(env);
    leave();
    return ok;
}

JNIEXPORT void JNICALL FN(player_Player, jniRender)(JNIEnv *env, jobject obj, jlong h) {
    LOCKED(render(env, h));
}

JNIEXPORT jboolean JNICALL FN(player_Player, jniRenderEye)(JNIEnv *env, jobject obj, jlong h, jint eye,
                                                            jfloatArray view, jfloatArray projection) {
    LOCKED(render(env, h)); return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(player_Player, jniResize)(JNIEnv *env, jobject obj, jlong h, jint w, jint ht) {
    LOCKED(Rec *p = rec_get(h, T_PLAYER); Rec *s = p ? rec_get(p->scene, T_SCENE) : NULL;
           if (s && w > 0 && ht > 0) { s->width = w; s->height = ht; });
}

JNIEXPORT void JNICALL FN(player_Player, jniRestoreResources)(JNIEnv *env, jobject obj, jlong h) {
    /* nothing is drawn, so there are no GL resources to restore */
}

JNIEXPORT jboolean JNICALL FN(player_Player, jniPan)(JNIEnv *env, jobject obj, jlong h, jint state,
                                                      jfloat cx, jfloat cy, jfloat px, jfloat py) {
    jboolean ok = JNI_FALSE;
    enter();
    Rec *p = rec_get(h, T_PLAYER);
    Rec *s = p ? rec_get(p->scene, T_SCENE) : NULL;
    Rec *c = s ? rec_get(s->camera, T_CAMERA) : NULL;
    if (c) {
        /* the content follows the finger: a drag of the view's width turns by the field of view */
        float degrees_per_pixel = c->fov / (float) s->width;
        c->yaw -= (cx - px) * degrees_per_pixel;
        c->pitch += (cy - py) * degrees_per_pixel;
        if (c->pitch > 90.0f) c->pitch = 90.0f;
        if (c->pitch < -90.0f) c->pitch = -90.0f;
        ok = JNI_TRUE;
    }
    leave();
    return ok;
}

JNIEXPORT jboolean JNICALL FN(player_Player, jniPinch)(JNIEnv *env, jobject obj, jlong h, jint state, jfloat scale) {
    jboolean ok = JNI_FALSE;
    enter();
    Rec *p = rec_get(h, T_PLAYER);
    Rec *s = p ? rec_get(p->scene, T_SCENE) : NULL;
    Rec *c = s ? rec_get(s->camera, T_CAMERA) : NULL;
    if (c) {
        if (state == HUMAN_INPUT_STARTED) c->pinch_fov = c->fov;
        else if (state == HUMAN_INPUT_CHANGED && scale > 0) c->fov = fminf(120.0f, fmaxf(30.0f, c->pinch_fov / scale));
        ok = JNI_TRUE;
    }
    leave();
    return ok;
}

JNIEXPORT jboolean JNICALL FN(player_Player, jniTap)(JNIEnv *env, jobject obj, jlong h, jint state, jfloat x, jfloat y) {
    jboolean ok = JNI_FALSE;
    LOCKED(Rec *p = rec_get(h, T_PLAYER); Rec *s = p ? rec_get(p->scene, T_SCENE) : NULL;
           if (s) { s->tap_pending = 1; s->tap_x = x; s->tap_y = y; ok = JNI_TRUE; });
    return ok;
}

/* ---- com.im360.scene.Scene and BasicScene ---- */

#define SCENE_GET(type, deflt, expr) \
    type v = deflt; LOCKED(Rec *s = rec_get(h, T_SCENE); if (s) v = (expr)); return v;
#define SCENE_SET(stmt) LOCKED(Rec *s = rec_get(h, T_SCENE); if (s) { stmt; })

JNIEXPORT jboolean JNICALL FN(scene_BasicScene, jniIsHandleValid)(JNIEnv *env, jclass cls, jlong h) {
    SCENE_GET(jboolean, JNI_FALSE, JNI_TRUE)
}

JNIEXPORT jlong JNICALL FN(scene_Scene, jniGetCamera)(JNIEnv *env, jobject obj, jlong h) {
    SCENE_GET(jlong, 0, s->camera)
}

JNIEXPORT void JNICALL FN(scene_Scene, jniSetIsActive)(JNIEnv *env, jobject obj, jlong h, jboolean active) {
    SCENE_SET(s->active = active)
}

JNIEXPORT jfloat JNICALL FN(scene_BasicScene, jniGetTime)(JNIEnv *env, jobject obj, jlong h) {
    SCENE_GET(jfloat, 0, scene_time(env, s))
}

JNIEXPORT void JNICALL FN(scene_BasicScene, jniSetTime)(JNIEnv *env, jobject obj, jlong h, jfloat t) {
    SCENE_SET(if (s->video) { video_call(env, s->video, "seekTo", "(I)V", (jint) (t * 1000)); failed(env); })
}

JNIEXPORT jfloat JNICALL FN(scene_BasicScene, jniGetDuration)(JNIEnv *env, jobject obj, jlong h) {
    SCENE_GET(jfloat, 0, s->video ? video_int(env, s->video, "getDuration") / 1000.0f : 0)
}

JNIEXPORT jboolean JNICALL FN(scene_BasicScene, jniGetPaused)(JNIEnv *env, jobject obj, jlong h) {
    SCENE_GET(jboolean, JNI_FALSE, (jboolean) s->paused)
}

JNIEXPORT void JNICALL FN(scene_BasicScene, jniSetPaused)(JNIEnv *env, jobject obj, jlong h, jboolean paused) {
    SCENE_SET(scene_set_paused(env, s, paused))
}

JNIEXPORT jboolean JNICALL FN(scene_BasicScene, jniGetLoopEnabled)(JNIEnv *env, jobject obj, jlong h) {
    SCENE_GET(jboolean, JNI_FALSE, (jboolean) s->loop)
}

JNIEXPORT void JNICALL FN(scene_BasicScene, jniSetLoopEnabled)(JNIEnv *env, jobject obj, jlong h, jboolean loop) {
    SCENE_SET(s->loop = loop; if (s->video) { video_call(env, s->video, "setLooping", "(Z)V", loop); failed(env); })
}

JNIEXPORT void JNICALL FN(scene_BasicScene, jniSetUserMotionEnabled)(JNIEnv *env, jobject obj, jlong h, jboolean on) {
    SCENE_SET(s->user_motion = on)
}

JNIEXPORT jobject JNICALL FN(scene_BasicScene, jniGetMediaPlayer)(JNIEnv *env, jobject obj, jlong h) {
    SCENE_GET(jobject, NULL, s->video ? (*env)->NewLocalRef(env, s->video) : NULL)
}

JNIEXPORT void JNICALL FN(scene_BasicScene, jniBuildScreenFromMeta)(JNIEnv *env, jobject obj, jlong h, jstring meta) {
    /* the screen's projection only matters to drawing, which the stand-in does not do */
}

/* The ray from the eye through a screen point: camera space, turned by the camera's pitch and yaw. */
static void ray_from_screen(Rec *s, Rec *c, float sx, float sy, float out[6]) {
    float t = tanf(c->fov * (float) M_PI / 360.0f), aspect = (float) s->width / (float) s->height;
    float x = (2.0f * sx / s->width - 1.0f) * t * aspect, y = (1.0f - 2.0f * sy / s->height) * t, z = -1.0f;
    float pitch = c->pitch * (float) M_PI / 180.0f, yaw = c->yaw * (float) M_PI / 180.0f;
    float y1 = y * cosf(pitch) - z * sinf(pitch), z1 = y * sinf(pitch) + z * cosf(pitch);
    float x2 = x * cosf(yaw) + z1 * sinf(yaw), z2 = -x * sinf(yaw) + z1 * cosf(yaw);
    float len = sqrtf(x2 * x2 + y1 * y1 + z2 * z2);
    out[0] = out[1] = out[2] = 0.0f;
    out[3] = x2 / len; out[4] = y1 / len; out[5] = z2 / len;
}

JNIEXPORT jfloatArray JNICALL FN(scene_BasicScene, jniGetRayFromScreen)(JNIEnv *env, jobject obj, jlong h,
                                                                       jfloat sx, jfloat sy) {
    float ray[6] = {0, 0, 0, 0, 0, -1};
    LOCKED(Rec *s = rec_get(h, T_SCENE); Rec *c = s ? rec_get(s->camera, T_CAMERA) : NULL;
           if (c) ray_from_screen(s, c, sx, sy, ray));
    jfloatArray result = (*env)->NewFloatArray(env, 6);
    (*env)->SetFloatArrayRegion(env, result, 0, 6, ray);
    return result;
}

/* The nearest child whose plane, seen as a disc of the plane's size, the ray passes through. */
JNIEXPORT jobject JNICALL FN(scene_BasicScene, jniHitTest)(JNIEnv *env, jobject obj, jlong h, jfloatArray ray) {
    float r[6];
    jobject hit = NULL;
    (*env)->GetFloatArrayRegion(env, ray, 0, 6, r);
    enter();
    Rec *s = rec_get(h, T_SCENE);
    float best = INFINITY;
    for (int i = 0; s && i < s->n_children; i++) {
        Rec *n = rec_get(s->children[i], T_NODE);
        if (!n) continue;
        float d[3] = {n->pos[0] - r[0], n->pos[1] - r[1], n->pos[2] - r[2]};
        float t = d[0] * r[3] + d[1] * r[4] + d[2] * r[5];
        float e[3] = {d[0] - t * r[3], d[1] - t * r[4], d[2] - t * r[5]};
        if (t > 0 && t < best && e[0] * e[0] + e[1] * e[1] + e[2] * e[2] <= n->size * n->size / 4) {
            jobject o = (*env)->NewLocalRef(env, n->object);
            if (o) {
                if (hit) (*env)->DeleteLocalRef(env, hit);
                hit = o;
                best = t;
            }
        }
    }
    leave();
    return hit;
}

/* ---- com.im360.scene.Node and PlaneNode ---- */

JNIEXPORT jlong JNICALL FN(scene_PlaneNode, jniCreate)(JNIEnv *env, jobject obj, jstring path, jfloatArray pos,
                                                        jfloat size, jint mode, jint flags) {
    enter();
    jlong h = rec_new(T_NODE);
    Rec *n = rec_get(h, T_NODE);
    (*env)->GetFloatArrayRegion(env, pos, 0, 3, n->pos);
    n->size = size;
    n->object = (*env)->NewWeakGlobalRef(env, obj);
    leave();
    return h;
}

JNIEXPORT void JNICALL FN(scene_Node, jniDestroy)(JNIEnv *env, jobject obj, jlong h) {
    LOCKED(destroy(env, h));
}

#define NODE_COORD(name, i) \
    JNIEXPORT jfloat JNICALL FN(scene_Node, name)(JNIEnv *env, jobject obj, jlong h) { \
        jfloat v = 0; LOCKED(Rec *n = rec_get(h, T_NODE); if (n) v = n->pos[i]); return v; }
NODE_COORD(jniGetX, 0)
NODE_COORD(jniGetY, 1)
NODE_COORD(jniGetZ, 2)

JNIEXPORT void JNICALL FN(scene_Node, jniAddChild)(JNIEnv *env, jobject obj, jlong h, jlong child, jint index) {
    enter();
    Rec *p = rec_get(h, 0), *c = rec_get(child, T_NODE);
    if (p && c && c->parent == 0 && p->n_children < MAX_CHILDREN) {
        if (index < 0 || index > p->n_children) index = p->n_children;
        memmove(&p->children[index + 1], &p->children[index], sizeof(jlong) * (p->n_children - index));
        p->children[index] = child;
        p->n_children++;
        c->parent = h;
    }
    leave();
}

JNIEXPORT void JNICALL FN(scene_Node, jniRemoveChild)(JNIEnv *env, jobject obj, jlong h, jlong child) {
    enter();
    Rec *p = rec_get(h, 0), *c = rec_get(child, T_NODE);
    for (int i = 0; p && c && i < p->n_children; i++)
        if (p->children[i] == child) {
            memmove(&p->children[i], &p->children[i + 1], sizeof(jlong) * (p->n_children - i - 1));
            p->n_children--;
            c->parent = 0;
            break;
        }
    leave();
}

/* ---- com.im360.event ---- */

JNIEXPORT void JNICALL FN(event_EventDispatcher, jniInit)(JNIEnv *env, jobject obj, jlong h) {}

/* A scene's dispatcher shares the scene's record, which the scene destroys. */
JNIEXPORT void JNICALL FN(event_EventDispatcher, jniDestroy)(JNIEnv *env, jobject obj, jlong h) {}

JNIEXPORT void JNICALL FN(event_EventDispatcher, jniAddEventListener)(JNIEnv *env, jobject obj, jlong h, jlong l) {
    enter();
    Rec *s = rec_get(h, T_SCENE);
    int known = 0;
    for (int i = 0; s && i < s->n_listeners; i++) known |= s->listeners[i] == l;
    if (s && !known && s->n_listeners < MAX_LISTENERS) s->listeners[s->n_listeners++] = l;
    leave();
}

JNIEXPORT void JNICALL FN(event_EventDispatcher, jniRemoveEventListener)(JNIEnv *env, jobject obj, jlong h, jlong l) {
    enter();
    Rec *s = rec_get(h, T_SCENE);
    for (int i = 0; s && i < s->n_listeners; i++)
        if (s->listeners[i] == l) {
            s->listeners[i] = s->listeners[--s->n_listeners];
            break;
        }
    leave();
}

JNIEXPORT jlong JNICALL FN(event_EventListener, jniCreate)(JNIEnv *env, jobject obj) {
    enter();
    jlong h = rec_new(T_LISTENER);
    rec_get(h, T_LISTENER)->object = (*env)->NewWeakGlobalRef(env, obj);
    leave();
    return h;
}

JNIEXPORT void JNICALL FN(event_EventListener, jniInit)(JNIEnv *env, jobject obj, jlong h) {}

JNIEXPORT void JNICALL FN(event_EventListener, jniDestroy)(JNIEnv *env, jobject obj, jlong h) {
    LOCKED(if (rec_get(h, T_LISTENER)) destroy(env, h));
}

JNIEXPORT void JNICALL FN(event_Event, jniInit)(JNIEnv *env, jobject obj, jlong h) {}

JNIEXPORT void JNICALL FN(event_Event, jniDestroy)(JNIEnv *env, jobject obj, jlong h) {
    LOCKED(if (rec_get(h, T_EVENT)) rec_free(h));
}

#define EVENT_GET(type, expr) \
    type v = 0; LOCKED(Rec *e = rec_get(h, T_EVENT); if (e) v = (expr)); return v;

JNIEXPORT jint JNICALL FN(event_Event, jniGetEventId)(JNIEnv *env, jobject obj, jlong h) {
    EVENT_GET(jint, e->event_id)
}

JNIEXPORT jfloat JNICALL FN(event_TimeChangeEvent, jniGetTime)(JNIEnv *env, jobject obj, jlong h) {
    EVENT_GET(jfloat, e->time)
}

JNIEXPORT jfloat JNICALL FN(event_TapEvent, jniGetScreenX)(JNIEnv *env, jobject obj, jlong h) {
    EVENT_GET(jfloat, e->screen_x)
}

JNIEXPORT jfloat JNICALL FN(event_TapEvent, jniGetScreenY)(JNIEnv *env, jobject obj, jlong h) {
    EVENT_GET(jfloat, e->screen_y)
}

JNIEXPORT jboolean JNICALL FN(event_CatalogEvent, jniIsHandleValid)(JNIEnv *env, jclass cls, jlong h) {
    jboolean v; LOCKED(v = rec_get(h, T_CATALOG_EVENT) != NULL); return v;
}

/* ---- com.im360.util.PropertyBag and com.im360.Config ---- */

static int bag_find(Rec *b, const char *key) {
    for (int i = 0; i < b->n_keys; i++)
        if (strcmp(b->keys[i], key) == 0) return i;
    return -1;
}

JNIEXPORT jint JNICALL FN(util_PropertyBag, jniGetInt)(JNIEnv *env, jobject obj, jlong h, jstring key, jint deflt) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    jint v = deflt;
    LOCKED(Rec *b = rec_get(h, T_BAG); int i = b ? bag_find(b, k) : -1; if (i >= 0) v = b->values[i]);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return v;
}

JNIEXPORT void JNICALL FN(util_PropertyBag, jniSetInt)(JNIEnv *env, jobject obj, jlong h, jstring key, jint value) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    enter();
    Rec *b = rec_get(h, T_BAG);
    int i = b ? bag_find(b, k) : -1;
    if (b && i < 0 && b->n_keys < MAX_KEYS && strlen(k) < KEY_LEN) {
        i = b->n_keys++;
        strcpy(b->keys[i], k);
    }
    if (i >= 0) b->values[i] = value;
    leave();
    (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT jlong JNICALL FN(Config, jniGetHandle)(JNIEnv *env, jobject obj) {
    LOCKED(if (!rec_get(config_handle, T_BAG)) config_handle = rec_new(T_BAG)); return config_handle;
}

JNIEXPORT void JNICALL FN(Config, jniInit)(JNIEnv *env, jobject obj, jlong h) {}

JNIEXPORT void JNICALL FN(Config, jniDestroy)(JNIEnv *env, jobject obj, jlong h) {
    LOCKED(if (rec_get(h, T_BAG)) rec_free(h));
}

/* ---- com.im360.render.ShaderProgramPool: no shaders are compiled, so it only keeps its handle ---- */

JNIEXPORT jlong JNICALL FN(render_ShaderProgramPool, jniGetHandle)(JNIEnv *env, jobject obj) {
    LOCKED(if (!rec_get(pool_handle, T_POOL)) pool_handle = rec_new(T_POOL)); return pool_handle;
}

JNIEXPORT void JNICALL FN(render_ShaderProgramPool, jniInit)(JNIEnv *env, jobject obj, jlong h) {}

JNIEXPORT void JNICALL FN(render_ShaderProgramPool, jniDestroy)(JNIEnv *env, jobject obj, jlong h) {
    LOCKED(if (rec_get(h, T_POOL)) rec_free(h));
}

JNIEXPORT void JNICALL FN(render_ShaderProgramPool, jniSetRootPath)(JNIEnv *env, jobject obj, jlong h, jstring path) {}

JNIEXPORT void JNICALL FN(render_ShaderProgramPool, jniClearAll)(JNIEnv *env, jobject obj, jlong h) {}
