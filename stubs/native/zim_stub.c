/*
 * Stand-in for the native ZIM library (libZIM.so) and the messaging service behind it, which
 * can't be had here. It implements the natives of im.zego.zim.internal.ZIMBridge that ZIMImpl
 * calls, keeps users, rooms, members and messages in memory for all instances of the process,
 * and answers inside each call through ZIMBridge's static on* methods. Tokens are plain strings
 * (no format is checked); each lives for the seconds of the system property
 * zim.stub.tokenSeconds (default one day).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>

/* Codes of ZIMErrorCode, ZIMConnectionState / ZIMRoomState, ZIMConnectionEvent and ZIMRoomEvent. */
enum { SUCCESS = 0, PARAM_INVALID = 6000001, UPLOAD_LOG_FAILED = 6000010, TOKEN_INVALID = 6000103,
       ALREADY_LOGIN = 6000111, NO_LOGIN = 6000121, NOT_IN_THE_ROOM = 6000205, ROOM_NOT_EXIST = 6000301,
       LEAVE_ROOM_FAILED = 6000305, CREATE_EXIST_ROOM = 6000311 };
enum { DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2 };
enum { EVENT_SUCCESS = 0, ACTIVE_LOGIN = 1, ACTIVE_LOGOUT = 2 };
enum { ROOM_EVENT_SUCCESS = 0, ACTIVE_CREATE = 4, ACTIVE_ENTER = 6 };

#define TOKEN_WARN_SECONDS 30

typedef struct {
    jlong handle;
    int loggedIn;
    char *userID, *userName;
    long long tokenExpiry; /* ms */
    int tokenWarned;
} Instance;

typedef struct {
    long long id, timestamp;
    int type, priority, toRoom;
    char *from, *to, *payload; /* payload in Base64 */
} Message;

typedef struct {
    char *id, *name;
    jlong *members; /* handles, in join order */
    int count;
} Room;

static Instance **instances;
static int instanceCount;
static Message *messages;
static int messageCount;
static Room **rooms;
static int roomCount;
static jlong nextHandle = 1;
static jint nextSequence = 1;
static long long nextMessageID = 1;
static char *logPath, *cachePath;
static long long logSize;

/* ---- small helpers ---- */

typedef struct { char *s; size_t n, cap; } Buf;

static void bput(Buf *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}

static void bprintf(Buf *b, const char *fmt, ...) {
    char tmp[256];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    bput(b, tmp, n < (int) sizeof tmp ? (size_t) n : sizeof tmp - 1);
}

static void bjson(Buf *b, const char *s) {
    bput(b, "\"", 1);
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') { bput(b, "\\", 1); bput(b, s, 1); }
        else if (c < 0x20) bprintf(b, "\\u%04x", c);
        else bput(b, s, 1);
    }
    bput(b, "\"", 1);
}

static char *base64(const unsigned char *in, size_t n) {
    static const char *alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = malloc(4 * ((n + 2) / 3) + 1), *o = out;
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < n ? in[i + 1] << 8 : 0) | (i + 2 < n ? in[i + 2] : 0);
        *o++ = alphabet[v >> 18 & 63];
        *o++ = alphabet[v >> 12 & 63];
        *o++ = i + 1 < n ? alphabet[v >> 6 & 63] : '=';
        *o++ = i + 2 < n ? alphabet[v & 63] : '=';
    }
    *o = 0;
    return out;
}

static long long nowMs(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000LL + tv.tv_usec / 1000;
}

/* A malloc'd copy of a Java string; "" for null. */
static char *cstr(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* Appends one line to <folder>/<name>; a positive limit keeps the file within that many bytes. */
static void appendLine(const char *folder, const char *name, const char *line, long long limit) {
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", folder, name);
    mkdir(folder, 0777);
    FILE *f = fopen(path, "a");
    if (f == NULL) return;
    size_t n = strlen(line);
    if (limit > 0 && ftell(f) + (long long) n + 1 > limit) {
        f = freopen(path, "w", f);
        if (f == NULL) return;
        if ((long long) n + 1 > limit) n = limit - 1;
    }
    fwrite(line, 1, n, f);
    fputc('\n', f);
    fclose(f);
}

static void logLine(const char *fmt, ...) {
    if (logPath == NULL) return;
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    appendLine(logPath, "zim.log", line, logSize);
}

static long long logBytes(void) {
    char path[4096];
    struct stat st;
    if (logPath == NULL) return 0;
    snprintf(path, sizeof path, "%s/zim.log", logPath);
    return stat(path, &st) == 0 ? st.st_size : 0;
}

/* Calls a static void ZIMBridge.on* method; S() makes Java strings inside the call's local frame. */
#define S(str) (*env)->NewStringUTF(env, (str))
#define CALL(name, sig, ...) do { \
        (*env)->PushLocalFrame(env, 8); \
        (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, name, sig), __VA_ARGS__); \
        (*env)->PopLocalFrame(env, NULL); \
    } while (0)

static const char *describe(int code) {
    switch (code) {
        case SUCCESS: return "";
        case PARAM_INVALID: return "invalid parameter";
        case UPLOAD_LOG_FAILED: return "no log to upload";
        case TOKEN_INVALID: return "empty token";
        case ALREADY_LOGIN: return "already logged in";
        case NO_LOGIN: return "not logged in";
        case NOT_IN_THE_ROOM: return "not in the room";
        case ROOM_NOT_EXIST: return "room does not exist";
        case LEAVE_ROOM_FAILED: return "not in the room";
        case CREATE_EXIST_ROOM: return "room already exists";
        default: return "failed";
    }
}

static Instance *findInstance(jlong handle) {
    for (int i = 0; i < instanceCount; i++) {
        if (instances[i]->handle == handle) return instances[i];
    }
    return NULL;
}

static Room *findRoom(const char *roomID) {
    for (int i = 0; i < roomCount; i++) {
        if (strcmp(rooms[i]->id, roomID) == 0) return rooms[i];
    }
    return NULL;
}

static Room *roomOf(JNIEnv *env, jstring roomID) {
    char *id = cstr(env, roomID);
    Room *room = findRoom(id);
    free(id);
    return room;
}

static int memberIndex(Room *room, jlong handle) {
    for (int i = 0; room != NULL && i < room->count; i++) {
        if (room->members[i] == handle) return i;
    }
    return -1;
}

static long long tokenSeconds(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, S("zim.stub.tokenSeconds"));
    if (value == NULL) return 24 * 3600;
    char *c = cstr(env, value);
    long long seconds = atoll(c);
    free(c);
    return seconds;
}

/*
 * Starts a request of an instance: writes its log line, and brings the one onTokenWillExpire of
 * a token with 30 s or less left. Null for an unknown handle.
 */
static Instance *begin(JNIEnv *env, jclass cls, jlong handle, const char *request) {
    logLine("%lld %s %lld", nowMs(), request, (long long) handle);
    Instance *in = findInstance(handle);
    if (in != NULL && in->loggedIn && !in->tokenWarned) {
        long long left = (in->tokenExpiry - nowMs()) / 1000;
        if (left <= TOKEN_WARN_SECONDS) {
            in->tokenWarned = 1;
            CALL("onTokenWillExpire", "(JI)V", handle, (jint) (left > 0 ? left : 0));
        }
    }
    return in;
}

static void userJson(Buf *b, Instance *in) {
    bput(b, "{\"userID\":", 10);
    bjson(b, in->userID);
    bput(b, ",\"userName\":", 12);
    bjson(b, in->userName);
    bput(b, "}", 1);
}

/* The one-member list that onRoomMemberJoined / onRoomMemberLeft carry. */
static Buf userList(Instance *in) {
    Buf b = {0};
    bput(&b, "[", 1);
    userJson(&b, in);
    bput(&b, "]", 1);
    return b;
}

static void messageJson(Buf *b, const Message *m) {
    bprintf(b, "{\"type\":%d,\"priority\":%d,\"messageID\":%lld,\"timestamp\":%lld,\"userID\":",
            m->type, m->priority, m->id, m->timestamp);
    bjson(b, m->from);
    bput(b, ",\"message\":", 11);
    bjson(b, m->payload);
    bput(b, "}", 1);
}

/* Takes the instance out of the room, tells the others, and drops the room once it is empty. */
static void leave(JNIEnv *env, jclass cls, Room *room, Instance *in, int notifySelf) {
    int i = memberIndex(room, in->handle);
    memmove(room->members + i, room->members + i + 1, (room->count - i - 1) * sizeof(jlong));
    room->count--;
    if (notifySelf) {
        CALL("onRoomStateChanged", "(JIILjava/lang/String;Ljava/lang/String;)V",
             in->handle, DISCONNECTED, ROOM_EVENT_SUCCESS, S("{}"), S(room->id));
    }
    Buf left = userList(in);
    for (int k = 0; k < room->count; k++) {
        CALL("onRoomMemberLeft", "(JLjava/lang/String;Ljava/lang/String;)V", room->members[k], S(left.s), S(room->id));
    }
    free(left.s);
    if (room->count == 0) {
        for (int r = 0; r < roomCount; r++) {
            if (rooms[r] == room) rooms[r] = rooms[--roomCount];
        }
        free(room->id);
        free(room->name);
        free(room->members);
        free(room);
    }
}

static void leaveAll(JNIEnv *env, jclass cls, Instance *in, int notifySelf) {
    for (int r = roomCount - 1; r >= 0; r--) {
        if (memberIndex(rooms[r], in->handle) >= 0) leave(env, cls, rooms[r], in, notifySelf);
    }
    in->loggedIn = 0;
}

/* ---- natives ---- */

JNIEXPORT jstring JNICALL Java_im_zego_zim_internal_ZIMBridge_getVersion(JNIEnv *env, jclass cls) {
    return S("1.0.0-stub");
}

JNIEXPORT jlong JNICALL Java_im_zego_zim_internal_ZIMBridge_create(JNIEnv *env, jclass cls, jlong appID, jobject context) {
    logLine("%lld create appID=%lld", nowMs(), (long long) appID);
    if (appID == 0) return 0;
    Instance *in = calloc(1, sizeof(Instance));
    in->handle = nextHandle++;
    in->userID = strdup("");
    in->userName = strdup("");
    instances = realloc(instances, (instanceCount + 1) * sizeof(Instance *));
    instances[instanceCount++] = in;
    return in->handle;
}

JNIEXPORT void JNICALL Java_im_zego_zim_internal_ZIMBridge_destroy(JNIEnv *env, jclass cls, jlong handle) {
    Instance *in = begin(env, cls, handle, "destroy");
    if (in == NULL) return;
    /* The Java side has already forgotten this handle: only the other members hear of it. */
    leaveAll(env, cls, in, 0);
    for (int i = 0; i < instanceCount; i++) {
        if (instances[i] == in) instances[i] = instances[--instanceCount];
    }
    free(in->userID);
    free(in->userName);
    free(in);
}

JNIEXPORT void JNICALL Java_im_zego_zim_internal_ZIMBridge_setLogConfig(JNIEnv *env, jclass cls, jstring path, jlong size) {
    free(logPath);
    logPath = path != NULL ? cstr(env, path) : NULL;
    logSize = size;
}

JNIEXPORT void JNICALL Java_im_zego_zim_internal_ZIMBridge_setCacheConfig(JNIEnv *env, jclass cls, jstring path) {
    logLine("%lld setCacheConfig", nowMs());
    free(cachePath);
    cachePath = path != NULL ? cstr(env, path) : NULL;
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_login(JNIEnv *env, jclass cls, jlong handle,
                                                                 jstring userID, jstring userName, jstring token) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "login");
    if (in == NULL) return sequence;
    char *id = cstr(env, userID), *tok = cstr(env, token);
    int code = !*id ? PARAM_INVALID : !*tok ? TOKEN_INVALID : in->loggedIn ? ALREADY_LOGIN : SUCCESS;
    if (code == SUCCESS) {
        free(in->userID);
        free(in->userName);
        in->userID = id;
        in->userName = cstr(env, userName);
        in->loggedIn = 1;
        in->tokenExpiry = nowMs() + tokenSeconds(env) * 1000;
        in->tokenWarned = 0;
        CALL("onConnectionStateChanged", "(JIILjava/lang/String;)V", handle, CONNECTING, ACTIVE_LOGIN, S("{}"));
        CALL("onConnectionStateChanged", "(JIILjava/lang/String;)V", handle, CONNECTED, EVENT_SUCCESS, S("{}"));
    } else {
        free(id);
    }
    free(tok);
    CALL("onLoggedIn", "(JILjava/lang/String;I)V", handle, code, S(describe(code)), sequence);
    return sequence;
}

JNIEXPORT void JNICALL Java_im_zego_zim_internal_ZIMBridge_logout(JNIEnv *env, jclass cls, jlong handle) {
    Instance *in = begin(env, cls, handle, "logout");
    if (in == NULL) return;
    if (!in->loggedIn) {
        CALL("onError", "(JILjava/lang/String;)V", handle, NO_LOGIN, S(describe(NO_LOGIN)));
        return;
    }
    leaveAll(env, cls, in, 1);
    CALL("onConnectionStateChanged", "(JIILjava/lang/String;)V", handle, DISCONNECTED, ACTIVE_LOGOUT, S("{}"));
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_uploadLog(JNIEnv *env, jclass cls, jlong handle) {
    jint sequence = nextSequence++;
    long long bytes = logBytes();
    Instance *in = begin(env, cls, handle, "uploadLog");
    if (in == NULL) return sequence;
    int code = !in->loggedIn ? NO_LOGIN : bytes > 0 ? SUCCESS : UPLOAD_LOG_FAILED;
    CALL("onLogUploaded", "(JILjava/lang/String;I)V", handle, code, S(describe(code)), sequence);
    return sequence;
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_renewToken(JNIEnv *env, jclass cls, jlong handle, jstring token) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "renewToken");
    if (in == NULL) return sequence;
    char *tok = cstr(env, token);
    int code = !in->loggedIn ? NO_LOGIN : !*tok ? TOKEN_INVALID : SUCCESS;
    if (code == SUCCESS) {
        in->tokenExpiry = nowMs() + tokenSeconds(env) * 1000;
        in->tokenWarned = 0;
    }
    free(tok);
    CALL("onTokenReNewed", "(JLjava/lang/String;ILjava/lang/String;I)V", handle, token, code, S(describe(code)), sequence);
    return sequence;
}

static jint sendMessage(JNIEnv *env, jclass cls, jlong handle, jbyteArray data, jint length, jstring to,
                        jint priority, jint type, int toRoom) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, toRoom ? "sendRoomMessage" : "sendPeerMessage");
    if (in == NULL) return sequence;
    jsize available = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    if (length > available) length = available;
    unsigned char *bytes = malloc(length + 1);
    if (length > 0) (*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) bytes);

    Message m = {0, 0, type, priority, toRoom, strdup(in->userID), cstr(env, to), base64(bytes, length)};
    free(bytes);
    Room *room = toRoom ? findRoom(m.to) : NULL;
    int code = !in->loggedIn ? NO_LOGIN : toRoom && memberIndex(room, handle) < 0 ? NOT_IN_THE_ROOM : SUCCESS;
    Buf json = {0};
    if (code == SUCCESS) {
        m.id = nextMessageID++;
        m.timestamp = nowMs();
        messages = realloc(messages, (messageCount + 1) * sizeof(Message));
        messages[messageCount++] = m;
    }
    messageJson(&json, &m);
    if (code == SUCCESS && cachePath != NULL) appendLine(cachePath, "messages.cache", json.s, 0);
    CALL("onMessageSent", "(JILjava/lang/String;ILjava/lang/String;)V", handle, sequence, S(json.s), code, S(describe(code)));

    if (code == SUCCESS) {
        Buf list = {0};
        bput(&list, "[", 1);
        bput(&list, json.s, json.n);
        bput(&list, "]", 1);
        if (toRoom) {
            for (int k = 0; k < room->count; k++) {
                if (room->members[k] == handle) continue;
                CALL("onReceiveRoomMessage", "(JLjava/lang/String;Ljava/lang/String;)V", room->members[k], S(list.s), to);
            }
        } else {
            for (int i = 0; i < instanceCount; i++) {
                if (!instances[i]->loggedIn || strcmp(instances[i]->userID, m.to) != 0) continue;
                CALL("onReceivePeerMessage", "(JLjava/lang/String;Ljava/lang/String;)V", instances[i]->handle, S(list.s), S(m.from));
            }
        }
        free(list.s);
    } else {
        free(m.from);
        free(m.to);
        free(m.payload);
    }
    free(json.s);
    return sequence;
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_sendPeerMessage(JNIEnv *env, jclass cls, jlong handle, jbyteArray message,
                                                                           jint messageLength, jstring toUserID, jint priority, jint messageType) {
    return sendMessage(env, cls, handle, message, messageLength, toUserID, priority, messageType, 0);
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_sendRoomMessage(JNIEnv *env, jclass cls, jlong handle, jbyteArray message,
                                                                           jint messageLength, jstring toRoomID, jint priority, jint messageType) {
    return sendMessage(env, cls, handle, message, messageLength, toRoomID, priority, messageType, 1);
}

/*
 * The peer conversation of the caller and userID: at most count messages after messageID (0:
 * from the oldest), oldest first; with reverse, those before messageID (0: from the newest),
 * newest first.
 */
JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_queryPeerMessage(JNIEnv *env, jclass cls, jlong handle, jstring userID,
                                                                            jlong messageID, jint count, jboolean reverse) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "queryPeerMessage");
    if (in == NULL) return sequence;
    int code = !in->loggedIn ? NO_LOGIN : count <= 0 ? PARAM_INVALID : SUCCESS;
    Buf json = {0};
    bput(&json, "[", 1);
    if (code == SUCCESS) {
        char *peer = cstr(env, userID);
        int found = 0;
        for (int k = 0; k < messageCount && found < count; k++) {
            Message *m = &messages[reverse ? messageCount - 1 - k : k];
            if (m->toRoom) continue;
            if (!((strcmp(m->from, in->userID) == 0 && strcmp(m->to, peer) == 0)
                  || (strcmp(m->from, peer) == 0 && strcmp(m->to, in->userID) == 0))) continue;
            if (messageID != 0 && (reverse ? m->id >= messageID : m->id <= messageID)) continue;
            if (found++ > 0) bput(&json, ",", 1);
            messageJson(&json, m);
        }
        free(peer);
    }
    bput(&json, "]", 1);
    CALL("onMessageQueried", "(JILjava/lang/String;ILjava/lang/String;)V", handle, sequence, S(json.s), code, S(describe(code)));
    free(json.s);
    return sequence;
}

/* Adds the instance to the room, with its state events and the other members' onRoomMemberJoined. */
static void enter(JNIEnv *env, jclass cls, Room *room, Instance *in, int event) {
    room->members = realloc(room->members, (room->count + 1) * sizeof(jlong));
    room->members[room->count++] = in->handle;
    CALL("onRoomStateChanged", "(JIILjava/lang/String;Ljava/lang/String;)V", in->handle, CONNECTING, event, S("{}"), S(room->id));
    CALL("onRoomStateChanged", "(JIILjava/lang/String;Ljava/lang/String;)V", in->handle, CONNECTED, ROOM_EVENT_SUCCESS, S("{}"), S(room->id));
    Buf joined = userList(in);
    for (int k = 0; k < room->count - 1; k++) {
        CALL("onRoomMemberJoined", "(JLjava/lang/String;Ljava/lang/String;)V", room->members[k], S(joined.s), S(room->id));
    }
    free(joined.s);
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_createRoom(JNIEnv *env, jclass cls, jlong handle, jstring roomID, jstring roomName) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "createRoom");
    if (in == NULL) return sequence;
    char *id = cstr(env, roomID);
    int code = !in->loggedIn ? NO_LOGIN : !*id ? PARAM_INVALID : findRoom(id) ? CREATE_EXIST_ROOM : SUCCESS;
    if (code == SUCCESS) {
        Room *room = calloc(1, sizeof(Room));
        room->id = strdup(id);
        room->name = cstr(env, roomName);
        rooms = realloc(rooms, (roomCount + 1) * sizeof(Room *));
        rooms[roomCount++] = room;
        enter(env, cls, room, in, ACTIVE_CREATE);
    }
    free(id);
    CALL("onRoomCreated", "(JILjava/lang/String;Ljava/lang/String;ILjava/lang/String;)V",
         handle, sequence, roomID, roomName, code, S(describe(code)));
    return sequence;
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_joinRoom(JNIEnv *env, jclass cls, jlong handle, jstring roomID) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "joinRoom");
    if (in == NULL) return sequence;
    Room *room = roomOf(env, roomID);
    int code = !in->loggedIn ? NO_LOGIN : room == NULL ? ROOM_NOT_EXIST : SUCCESS;
    if (code == SUCCESS && memberIndex(room, handle) < 0) enter(env, cls, room, in, ACTIVE_ENTER);
    CALL("onRoomJoined", "(JILjava/lang/String;Ljava/lang/String;ILjava/lang/String;)V",
         handle, sequence, roomID, S(room != NULL ? room->name : ""), code, S(describe(code)));
    return sequence;
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_leaveRoom(JNIEnv *env, jclass cls, jlong handle, jstring roomID) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "leaveRoom");
    if (in == NULL) return sequence;
    Room *room = roomOf(env, roomID);
    int code = !in->loggedIn ? NO_LOGIN : memberIndex(room, handle) < 0 ? LEAVE_ROOM_FAILED : SUCCESS;
    if (code == SUCCESS) leave(env, cls, room, in, 1);
    CALL("onRoomLeft", "(JIILjava/lang/String;)V", handle, sequence, code, S(describe(code)));
    return sequence;
}

/* A page of members in join order; nextFlag is the index the next page starts at, "" at the end. */
JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_queryRoomMember(JNIEnv *env, jclass cls, jlong handle, jstring roomID,
                                                                           jint count, jstring nextFlag) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "queryRoomMember");
    if (in == NULL) return sequence;
    Room *room = roomOf(env, roomID);
    char *flag = cstr(env, nextFlag);
    int code = !in->loggedIn ? NO_LOGIN : room == NULL ? ROOM_NOT_EXIST : count <= 0 ? PARAM_INVALID : SUCCESS;
    Buf json = {0};
    char next[16] = "";
    bput(&json, "[", 1);
    if (code == SUCCESS) {
        int start = atoi(flag), end = start + count;
        if (end > room->count) end = room->count;
        for (int k = start; k < end; k++) {
            if (k > start) bput(&json, ",", 1);
            userJson(&json, findInstance(room->members[k]));
        }
        if (end < room->count) snprintf(next, sizeof next, "%d", end);
    }
    bput(&json, "]", 1);
    CALL("onMemberQueried", "(JILjava/lang/String;Ljava/lang/String;ILjava/lang/String;)V",
         handle, sequence, S(json.s), S(next), code, S(describe(code)));
    free(json.s);
    free(flag);
    return sequence;
}

JNIEXPORT jint JNICALL Java_im_zego_zim_internal_ZIMBridge_queryRoomOnlineMemberCount(JNIEnv *env, jclass cls, jlong handle, jstring roomID) {
    jint sequence = nextSequence++;
    Instance *in = begin(env, cls, handle, "queryRoomOnlineMemberCount");
    if (in == NULL) return sequence;
    Room *room = roomOf(env, roomID);
    int code = !in->loggedIn ? NO_LOGIN : room == NULL ? ROOM_NOT_EXIST : SUCCESS;
    CALL("onRoomOnlineMemberCountQueried", "(JIIILjava/lang/String;)V",
         handle, sequence, (jint) (code == SUCCESS ? room->count : 0), code, S(describe(code)));
    return sequence;
}
