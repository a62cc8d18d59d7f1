/*
 * native-binding: the particle simulation behind com.ixnenex.particlesandbox.NativeMethods.
 *
 * One process-wide sandbox: every NativeMethods instance and the static drawing calls act on it.
 * Calls come from the UI, logic, GL and background threads, so one mutex guards the grid, the
 * settings and the definitions, and a second, short one guards the finished pixel buffer that the
 * GL thread uploads.
 *
 * The grid is w x h cells, cell index y * w + x, y = 0 at the top. Particle types follow
 * ParticleLoader: Sand 0, Outline 1, Solid 2, Blank 3, Self Collide 4, Fly 5. Chances are percent
 * per tick.
 */
#include <jni.h>
#include <GLES2/gl2.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_com_ixnenex_particlesandbox_NativeMethods_##name

enum { TYPE_SAND, TYPE_OUTLINE, TYPE_SOLID, TYPE_BLANK, TYPE_SELF_COLLIDE, TYPE_FLY };
enum { SPECIAL_SAND, SPECIAL_WATER, SPECIAL_VOID, SPECIAL_WALL, SPECIAL_FIRE, SPECIAL_AIR, SPECIAL_OIL, SPECIAL_COUNT };
static const char *SPECIAL_NAMES[SPECIAL_COUNT] = { "Sand", "Water", "Void", "Wall", "Fire", "Air", "Oil" };

/* Chance per tick that a cell with a heat or cool rule changes while the temperature passes it. */
#define TEMPERATURE_CHANCE 2

typedef struct {
    char *name;
    int color, density, viscosity, gravity, type;
    int selectable, isVoid, bloom;
    int *collisionIndex, *collisionChance;
    unsigned char *isExplosion;
    int changeIndex, changeChance, outlineIndex;
    int heatThreshold, heatIndex, coolThreshold, coolIndex;
} Particle;

typedef struct {
    char name[64], file[128], particle[64];
    int radius, duration, strength, particleChance;
} ExplosionDef;

typedef struct {
    int def, x, y;
    float radius;
} Explosion;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_mutex_t bufferLock = PTHREAD_MUTEX_INITIALIZER;

static Particle *defs;
static int count;
/* Looked up by name on first use; -2 until then. */
static int special[SPECIAL_COUNT] = { -2, -2, -2, -2, -2, -2, -2 };

static ExplosionDef *explosionDefs;
static int explosionDefCount;
static Explosion *explosions;
static int explosionCount, explosionCapacity;

static int width, height;
static int *cells;
static unsigned char *fountains, *locks;
static float *magnitudes;
static uint32_t *stamps;
static uint32_t tick;
static uint32_t seed = 2463534242u;

/* The logic thread fills back; front is the last finished frame, which the GL thread uploads. */
static unsigned char *back, *front;
static int frontIsNew, frontWidth, frontHeight;
static int textureId, uploadedTexture, uploadedWidth, uploadedHeight;

static int paused, toggleFountain, temperatureToggle;
static float spray = 1.0f, penSize = 1.0f, fountainMagnitude, temperature = 20.0f;
static float background[3];

/* ---------------------------------------------------------------- helpers (lock held) */

static uint32_t rnd(void) {
    seed ^= seed << 13;
    seed ^= seed >> 17;
    seed ^= seed << 5;
    return seed;
}

static int chance(int percent) {
    return percent > 0 && (int) (rnd() % 100) < percent;
}

static float clamp01(float v) {
    return v < 0 ? 0 : v > 1 ? 1 : v;
}

static Particle *def(int p) {
    return p >= 0 && p < count ? &defs[p] : NULL;
}

static int index_by_name(const char *name) {
    for (int i = 0; i < count; i++)
        if (defs[i].name && strcmp(defs[i].name, name) == 0)
            return i;
    return -1;
}

static int special_index(int which) {
    if (special[which] == -2)
        special[which] = index_by_name(SPECIAL_NAMES[which]);
    return special[which];
}

static int air(void) {
    int a = special_index(SPECIAL_AIR);
    return a < 0 ? 0 : a;
}

static int in_grid(int x, int y) {
    return cells && x >= 0 && y >= 0 && x < width && y < height;
}

/* Writes one cell as the tools do: spray is the chance that the cell is written, and the cell
   becomes a fountain while the fountain toggle is on, unless it is empty. */
static void write_cell(int x, int y, int p, int useSpray, int respectLock) {
    if (!in_grid(x, y) || !def(p))
        return;
    int i = y * width + x;
    if (respectLock && locks[i])
        return;
    if (useSpray && (rnd() >> 8) * (1.0f / 16777216.0f) >= spray)
        return;
    cells[i] = p;
    fountains[i] = (unsigned char) (toggleFountain && def(p)->type != TYPE_BLANK);
    magnitudes[i] = fountains[i] ? fountainMagnitude : 0;
    stamps[i] = tick;
}

static void line(int x0, int y0, int x1, int y1, int p) {
    int dx = abs(x1 - x0), dy = -abs(y1 - y0);
    int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
    for (;;) {
        write_cell(x0, y0, p, 1, 1);
        if (x0 == x1 && y0 == y1)
            break;
        int e2 = 2 * err;
        if (e2 >= dy) { err += dy; x0 += sx; }
        if (e2 <= dx) { err += dx; y0 += sy; }
    }
}

/* The one-cell outline of a rectangle, as drawRect and drawLock use it. */
static void outline(int x, int y, int w, int h, int p, int lockValue, int setLock) {
    for (int cy = y; cy < y + h; cy++)
        for (int cx = x; cx < x + w; cx++) {
            if (cy != y && cy != y + h - 1 && cx != x && cx != x + w - 1)
                continue;
            if (!in_grid(cx, cy))
                continue;
            if (setLock)
                locks[cy * width + cx] = (unsigned char) lockValue;
            else
                write_cell(cx, cy, p, 0, 0);
        }
}

static void free_grid(void) {
    free(cells); free(fountains); free(locks); free(magnitudes); free(stamps); free(back);
    cells = NULL; fountains = NULL; locks = NULL; magnitudes = NULL; stamps = NULL; back = NULL;
    width = height = 0;
    explosionCount = 0;
    pthread_mutex_lock(&bufferLock);
    free(front);
    front = NULL;
    frontIsNew = 0;
    pthread_mutex_unlock(&bufferLock);
}

static void free_defs(void) {
    for (int i = 0; i < count; i++) {
        free(defs[i].name);
        free(defs[i].collisionIndex);
        free(defs[i].collisionChance);
        free(defs[i].isExplosion);
    }
    free(defs);
    defs = NULL;
    count = 0;
}

/* ---------------------------------------------------------------- simulation (lock held) */

static void set_cell(int i, int p) {
    cells[i] = p;
    fountains[i] = 0;
    magnitudes[i] = 0;
    stamps[i] = tick;
}

static void swap_cells(int a, int b) {
    int p = cells[a];
    cells[a] = cells[b];
    cells[b] = p;
    stamps[a] = stamps[b] = tick;
}

static int is_movable(const Particle *d) {
    return d->type == TYPE_SAND || d->type == TYPE_SELF_COLLIDE || d->type == TYPE_FLY;
}

/* The neighbour of cell (x, y) in direction (dx, dy), or -1 outside the grid. */
static int neighbour(int x, int y, int dx, int dy) {
    return in_grid(x + dx, y + dy) ? (y + dy) * width + x + dx : -1;
}

static const int DIRS4[4][2] = { {0, 1}, {0, -1}, {1, 0}, {-1, 0} };

static void shuffle4(int order[4]) {
    for (int k = 0; k < 4; k++)
        order[k] = k;
    for (int k = 3; k > 0; k--) {
        int j = rnd() % (k + 1), t = order[k];
        order[k] = order[j];
        order[j] = t;
    }
}

#define STAYED -1
#define DESTROYED -2

/* Moves the particle in cell i into cell t if t is free for it; returns the cell it ends in,
   STAYED, or DESTROYED when it moved into a void cell. Sideways moves only go into empty space;
   up and down moves also swap with a lighter (falling) or heavier (rising) mover. */
static int try_move(int i, int t, int dir, int sideways) {
    Particle *target = t < 0 ? NULL : def(cells[t]), *self = def(cells[i]);
    if (!target)
        return STAYED;
    if (target->isVoid) {
        set_cell(i, air());
        return DESTROYED;
    }
    if (locks[t] || fountains[t])
        return STAYED;
    if (target->type == TYPE_BLANK ||
        (!sideways && is_movable(target) &&
         ((dir > 0 && target->density < self->density) || (dir < 0 && target->density > self->density)))) {
        swap_cells(i, t);
        return t;
    }
    return STAYED;
}

static void move_falling(int x, int y, const Particle *d) {
    int dir = d->gravity > 0 ? 1 : -1, steps = abs(d->gravity);
    int viscosity = d->viscosity < 0 ? 0 : d->viscosity > 100 ? 100 : d->viscosity;
    int i = y * width + x;
    for (int s = 0; s < steps; s++) {
        int first = rnd() & 1 ? 1 : -1, moved;
        moved = try_move(i, neighbour(x, y, 0, dir), dir, 0);
        if (moved == STAYED) moved = try_move(i, neighbour(x, y, first, dir), dir, 0);
        if (moved == STAYED) moved = try_move(i, neighbour(x, y, -first, dir), dir, 0);
        if (moved == STAYED && chance(100 - viscosity)) {
            moved = try_move(i, neighbour(x, y, first, 0), dir, 1);
            if (moved == STAYED) moved = try_move(i, neighbour(x, y, -first, 0), dir, 1);
        }
        if (moved < 0)
            return;
        i = moved;
        x = i % width;
        y = i / width;
    }
}

static void start_explosion(int id, int x, int y) {
    if (id < 0 || id >= explosionDefCount)
        return;
    if (explosionCount == explosionCapacity) {
        explosionCapacity = explosionCapacity ? explosionCapacity * 2 : 16;
        explosions = realloc(explosions, explosionCapacity * sizeof(Explosion));
    }
    explosions[explosionCount++] = (Explosion) { id, x, y, -1 };
}

/* Grows each explosion by radius / duration a tick; the cells of the new ring that it is strong
   enough for become its particle at its chance, or air. */
static void update_explosions(void) {
    for (int e = 0; e < explosionCount;) {
        Explosion *ex = &explosions[e];
        ExplosionDef *ed = &explosionDefs[ex->def];
        int duration = ed->duration < 1 ? 1 : ed->duration;
        float grown = ex->radius < 0 ? 0 : ex->radius;
        float next = grown + (float) ed->radius / duration;
        if (next > ed->radius) next = (float) ed->radius;
        int leave = index_by_name(ed->particle), r = (int) ceilf(next);
        for (int y = ex->y - r; y <= ex->y + r; y++)
            for (int x = ex->x - r; x <= ex->x + r; x++) {
                float d2 = (float) ((x - ex->x) * (x - ex->x) + (y - ex->y) * (y - ex->y));
                if (!in_grid(x, y) || d2 > next * next || (ex->radius >= 0 && d2 <= ex->radius * ex->radius))
                    continue;
                int i = y * width + x;
                Particle *d = def(cells[i]);
                if (locks[i] || !d || d->isVoid || d->density > ed->strength)
                    continue;
                set_cell(i, leave >= 0 && chance(ed->particleChance) ? leave : air());
            }
        ex->radius = next;
        if (next >= ed->radius)
            explosions[e] = explosions[--explosionCount];
        else
            e++;
    }
}

/* Turns the cell of a fountain's particle into the empty cell beside it that it flows to. */
static void emit(int x, int y, const Particle *d, int p) {
    int dir = d->gravity > 0 ? 1 : d->gravity < 0 ? -1 : 0;
    int tries[5][2] = { {0, dir}, {1, dir}, {-1, dir}, {1, 0}, {-1, 0} };
    if (dir == 0) {
        int order[4];
        shuffle4(order);
        for (int k = 0; k < 4; k++) { tries[k][0] = DIRS4[order[k]][0]; tries[k][1] = DIRS4[order[k]][1]; }
    }
    for (int k = 0; k < (dir == 0 ? 4 : 3); k++) {
        int t = neighbour(x, y, tries[k][0], tries[k][1]);
        if (t >= 0 && !locks[t] && !fountains[t] && def(cells[t]) && def(cells[t])->type == TYPE_BLANK) {
            set_cell(t, p);
            return;
        }
    }
}

static void update_cell(int x, int y) {
    int i = y * width + x, p = cells[i];
    Particle *d = def(p);
    if (!d || d->type == TYPE_BLANK || stamps[i] == tick)
        return;
    int order[4];

    /* A void cell, the border included, removes the movers beside it. */
    if (d->isVoid) {
        for (int k = 0; k < 4; k++) {
            int t = neighbour(x, y, DIRS4[k][0], DIRS4[k][1]);
            if (t >= 0 && !locks[t] && !fountains[t] && def(cells[t]) && is_movable(def(cells[t])))
                set_cell(t, air());
        }
        return;
    }
    if (locks[i])
        return;
    /* A fountain keeps its particle and emits it with the chance (1 + magnitude) / 101. */
    if (fountains[i]) {
        if (rnd() % 1010 < (uint32_t) (10 + 10 * magnitudes[i]))
            emit(x, y, d, p);
        return;
    }
    if (d->type != TYPE_OUTLINE && chance(d->changeChance)) {
        set_cell(i, d->changeIndex);
        return;
    }
    if (d->type == TYPE_OUTLINE) {
        for (int k = 0; k < 4; k++) {
            int t = neighbour(x, y, DIRS4[k][0], DIRS4[k][1]);
            if (t >= 0 && !locks[t] && !fountains[t] && cells[t] == d->outlineIndex && chance(d->changeChance))
                set_cell(t, d->changeIndex);
        }
    }
    if (temperatureToggle) {
        if ((d->heatThreshold || d->heatIndex) && temperature >= d->heatThreshold && chance(TEMPERATURE_CHANCE)) {
            set_cell(i, d->heatIndex);
            return;
        }
        if ((d->coolThreshold || d->coolIndex) && temperature <= d->coolThreshold && chance(TEMPERATURE_CHANCE)) {
            set_cell(i, d->coolIndex);
            return;
        }
    }
    shuffle4(order);
    for (int k = 0; k < 4; k++) {
        int t = neighbour(x, y, DIRS4[order[k]][0], DIRS4[order[k]][1]);
        if (t < 0 || (cells[t] == p && d->type != TYPE_SELF_COLLIDE) || cells[t] >= count || cells[t] < 0)
            continue;
        if (!chance(d->collisionChance[cells[t]]))
            continue;
        if (d->isExplosion[cells[t]]) {
            set_cell(i, air());
            start_explosion(d->collisionIndex[cells[t]], x, y);
        } else if (def(d->collisionIndex[cells[t]])) {
            set_cell(i, d->collisionIndex[cells[t]]);
        }
        return;
    }
    if ((d->type == TYPE_SAND || d->type == TYPE_SELF_COLLIDE) && d->gravity != 0) {
        move_falling(x, y, d);
    } else if (d->type == TYPE_FLY && (rnd() & 1)) {
        int t = neighbour(x, y, (int) (rnd() % 3) - 1, (int) (rnd() % 3) - 1);
        if (t >= 0 && t != i && !locks[t] && !fountains[t] && def(cells[t]) && def(cells[t])->type == TYPE_BLANK)
            swap_cells(i, t);
    }
}

/* ---------------------------------------------------------------- lifecycle */

/* Every controller calls this; the state is set up statically, so nothing it holds is lost. */
JNIFN(void, nativeOnStart)(JNIEnv *env, jobject obj) {
}

JNIFN(void, nativeOnResume)(JNIEnv *env, jobject obj) {
}

/* The GL context may be lost while paused: the next render uploads the whole frame again. */
JNIFN(void, nativeOnPause)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&bufferLock);
    uploadedTexture = 0;
    pthread_mutex_unlock(&bufferLock);
}

JNIFN(void, nativeOnUpdate)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    if (cells) {
        tick++;
        update_explosions();
        int leftToRight = tick & 1;
        for (int y = height - 1; y >= 0; y--)
            for (int n = 0; n < width; n++)
                update_cell(leftToRight ? n : width - 1 - n, y);
    }
    pthread_mutex_unlock(&lock);
}

/* Turns the grid into RGBA pixels: a particle's colour, the background colour for empty space. */
JNIFN(void, nativeBufferData)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    if (cells) {
        unsigned char bg[3];
        for (int c = 0; c < 3; c++)
            bg[c] = (unsigned char) lroundf(clamp01(background[c]) * 255);
        for (int i = 0; i < width * height; i++) {
            Particle *d = def(cells[i]);
            unsigned char *px = back + i * 4;
            if (!d || d->type == TYPE_BLANK) {
                px[0] = bg[0]; px[1] = bg[1]; px[2] = bg[2];
            } else {
                uint32_t c = (uint32_t) d->color;
                px[0] = c >> 24; px[1] = (c >> 16) & 255; px[2] = (c >> 8) & 255;
            }
            px[3] = 255;
        }
        pthread_mutex_lock(&bufferLock);
        unsigned char *t = front;
        front = back;
        back = t;
        frontIsNew = 1;
        pthread_mutex_unlock(&bufferLock);
    }
    pthread_mutex_unlock(&lock);
}

/* Uploads the last finished frame into the canvas texture; row 0 of the grid is texture row 0. */
JNIFN(void, nativeOnRender)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&bufferLock);
    int resized = uploadedTexture != textureId || uploadedWidth != frontWidth || uploadedHeight != frontHeight;
    if (front && textureId && (frontIsNew || resized)) {
        glBindTexture(GL_TEXTURE_2D, (GLuint) textureId);
        if (resized)
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, frontWidth, frontHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, front);
        else
            glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, frontWidth, frontHeight, GL_RGBA, GL_UNSIGNED_BYTE, front);
        glBindTexture(GL_TEXTURE_2D, 0);
        uploadedTexture = textureId;
        uploadedWidth = frontWidth;
        uploadedHeight = frontHeight;
        frontIsNew = 0;
    }
    pthread_mutex_unlock(&bufferLock);
}

JNIFN(void, nativeStartGame)(JNIEnv *env, jobject obj, jint w, jint h) {
    pthread_mutex_lock(&lock);
    free_grid();
    width = w;
    height = h;
    size_t n = (size_t) w * h;
    cells = malloc(n * sizeof(int));
    fountains = calloc(n, 1);
    locks = calloc(n, 1);
    magnitudes = calloc(n, sizeof(float));
    stamps = calloc(n, sizeof(uint32_t));
    back = malloc(n * 4);
    pthread_mutex_lock(&bufferLock);
    front = malloc(n * 4);
    frontWidth = w;
    frontHeight = h;
    pthread_mutex_unlock(&bufferLock);
    int a = air();
    for (size_t i = 0; i < n; i++)
        cells[i] = a;
    tick = 0;
    pthread_mutex_unlock(&lock);
}

JNIFN(void, nativeEndGame)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    free_grid();
    pthread_mutex_unlock(&lock);
}

JNIFN(void, nativeSetFramebufferTextureId)(JNIEnv *env, jobject obj, jint id) {
    pthread_mutex_lock(&bufferLock);
    textureId = id;
    pthread_mutex_unlock(&bufferLock);
}

/* ---------------------------------------------------------------- particle definitions */

JNIFN(void, nativeInitParticleArrays)(JNIEnv *env, jobject obj, jint n) {
    pthread_mutex_lock(&lock);
    free_defs();
    defs = calloc(n > 0 ? n : 1, sizeof(Particle));
    count = n > 0 ? n : 0;
    for (int k = 0; k < SPECIAL_COUNT; k++)
        special[k] = -2;
    pthread_mutex_unlock(&lock);
}

static int int_field(JNIEnv *env, jobject model, jclass c, const char *name) {
    return (*env)->GetIntField(env, model, (*env)->GetFieldID(env, c, name, "I"));
}

static int bool_field(JNIEnv *env, jobject model, jclass c, const char *name) {
    return (*env)->GetBooleanField(env, model, (*env)->GetFieldID(env, c, name, "Z"));
}

/* The slot is the model's own index; the second argument is the particle count. */
JNIFN(void, nativeSetParticleData)(JNIEnv *env, jobject obj, jobject model, jint n) {
    jclass c = (*env)->GetObjectClass(env, model);
    int slot = int_field(env, model, c, "index");
    jstring jname = (jstring) (*env)->GetObjectField(env, model, (*env)->GetFieldID(env, c, "name", "Ljava/lang/String;"));
    jintArray jci = (jintArray) (*env)->GetObjectField(env, model, (*env)->GetFieldID(env, c, "collisionIndex", "[I"));
    jintArray jcc = (jintArray) (*env)->GetObjectField(env, model, (*env)->GetFieldID(env, c, "collisionChance", "[I"));
    jbooleanArray jex = (jbooleanArray) (*env)->GetObjectField(env, model, (*env)->GetFieldID(env, c, "isExplosion", "[Z"));

    pthread_mutex_lock(&lock);
    Particle *d = def(slot);
    if (d) {
        free(d->name);
        free(d->collisionIndex);
        free(d->collisionChance);
        free(d->isExplosion);
        memset(d, 0, sizeof(Particle));
        if (jname) {
            const char *s = (*env)->GetStringUTFChars(env, jname, NULL);
            d->name = strdup(s);
            (*env)->ReleaseStringUTFChars(env, jname, s);
        }
        d->color = int_field(env, model, c, "color");
        d->density = int_field(env, model, c, "density");
        d->viscosity = int_field(env, model, c, "viscosity");
        d->gravity = int_field(env, model, c, "gravity");
        d->type = int_field(env, model, c, "type");
        d->selectable = bool_field(env, model, c, "selectable");
        d->isVoid = bool_field(env, model, c, "isVoid");
        d->bloom = bool_field(env, model, c, "bloom");
        d->changeIndex = int_field(env, model, c, "changeIndex");
        d->changeChance = int_field(env, model, c, "changeChance");
        d->outlineIndex = int_field(env, model, c, "outlineIndex");
        d->heatThreshold = int_field(env, model, c, "heatThreshold");
        d->heatIndex = int_field(env, model, c, "heatIndex");
        d->coolThreshold = int_field(env, model, c, "coolThreshold");
        d->coolIndex = int_field(env, model, c, "coolIndex");
        d->collisionIndex = calloc(count, sizeof(int));
        d->collisionChance = calloc(count, sizeof(int));
        d->isExplosion = calloc(count, 1);
        int len = jci ? (*env)->GetArrayLength(env, jci) : 0;
        if (len > count) len = count;
        jint *ci = jci ? (*env)->GetIntArrayElements(env, jci, NULL) : NULL;
        jint *cc = jcc ? (*env)->GetIntArrayElements(env, jcc, NULL) : NULL;
        jboolean *ex = jex ? (*env)->GetBooleanArrayElements(env, jex, NULL) : NULL;
        for (int k = 0; k < len; k++) {
            d->collisionIndex[k] = ci[k];
            d->collisionChance[k] = cc ? cc[k] : 0;
            d->isExplosion[k] = ex ? ex[k] : 0;
        }
        if (ci) (*env)->ReleaseIntArrayElements(env, jci, ci, JNI_ABORT);
        if (cc) (*env)->ReleaseIntArrayElements(env, jcc, cc, JNI_ABORT);
        if (ex) (*env)->ReleaseBooleanArrayElements(env, jex, ex, JNI_ABORT);
        for (int k = 0; k < SPECIAL_COUNT; k++)
            special[k] = -2;
    }
    pthread_mutex_unlock(&lock);
}

JNIFN(jint, getParticleIndexByName)(JNIEnv *env, jobject obj, jstring name) {
    if (!name)
        return -1;
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    pthread_mutex_lock(&lock);
    int i = index_by_name(s);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return i;
}

JNIFN(jstring, getParticleName)(JNIEnv *env, jobject obj, jint i) {
    pthread_mutex_lock(&lock);
    char *name = def(i) && def(i)->name ? strdup(def(i)->name) : NULL;
    pthread_mutex_unlock(&lock);
    jstring result = name ? (*env)->NewStringUTF(env, name) : NULL;
    free(name);
    return result;
}

/* Reads one field of a definition under the lock; an unknown index reads as 0. */
#define DEF_GETTER(ret, fn, expr) \
    JNIFN(ret, fn)(JNIEnv *env, jobject obj, jint i) { \
        pthread_mutex_lock(&lock); \
        Particle *d = def(i); \
        ret v = d ? (ret) (expr) : 0; \
        pthread_mutex_unlock(&lock); \
        return v; \
    }

DEF_GETTER(jboolean, getParticleSelectable, d->selectable)
DEF_GETTER(jint, getParticleGravity, d->gravity)
DEF_GETTER(jint, getParticleDensity, d->density)
DEF_GETTER(jint, getParticleColorRed, ((uint32_t) d->color >> 24) & 255)
DEF_GETTER(jint, getParticleColorGreen, ((uint32_t) d->color >> 16) & 255)
DEF_GETTER(jint, getParticleColorBlue, ((uint32_t) d->color >> 8) & 255)
DEF_GETTER(jboolean, nativeIsBloom, d->bloom)

JNIFN(jint, getParticleCount)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    int n = count;
    pthread_mutex_unlock(&lock);
    return n;
}

#define SPECIAL_GETTER(fn, which) \
    JNIFN(jint, fn)(JNIEnv *env, jobject obj) { \
        pthread_mutex_lock(&lock); \
        int i = special_index(which); \
        pthread_mutex_unlock(&lock); \
        return i; \
    }

SPECIAL_GETTER(getSandParticleIndex, SPECIAL_SAND)
SPECIAL_GETTER(getWaterParticleIndex, SPECIAL_WATER)
SPECIAL_GETTER(getVoidParticleIndex, SPECIAL_VOID)
SPECIAL_GETTER(getWallParticleIndex, SPECIAL_WALL)
SPECIAL_GETTER(getFireParticleIndex, SPECIAL_FIRE)
SPECIAL_GETTER(getAirParticleIndex, SPECIAL_AIR)
SPECIAL_GETTER(getOilParticleIndex, SPECIAL_OIL)

/* ---------------------------------------------------------------- explosions */

/* Explosion files are "field: value" lines: name, radius, duration, strength, particle and
   particle_chance (the percent of the blown cells that become the particle; the rest become air). */
static void parse_explosion(ExplosionDef *e, char *text) {
    for (char *l = strtok(text, "\n"); l; l = strtok(NULL, "\n")) {
        char *sep = strstr(l, ": ");
        if (!sep)
            continue;
        *sep = 0;
        char *value = sep + 2;
        value[strcspn(value, "\r")] = 0;
        if (!strcmp(l, "name")) snprintf(e->name, sizeof e->name, "%s", value);
        else if (!strcmp(l, "particle")) snprintf(e->particle, sizeof e->particle, "%s", value);
        else if (!strcmp(l, "radius")) e->radius = atoi(value);
        else if (!strcmp(l, "duration")) e->duration = atoi(value);
        else if (!strcmp(l, "strength")) e->strength = atoi(value);
        else if (!strcmp(l, "particle_chance")) e->particleChance = atoi(value);
    }
}

/* Reads a whole asset through the Java AssetManager; NULL if it cannot be opened. */
static char *read_asset(JNIEnv *env, jobject assetManager, const char *path) {
    jclass amc = (*env)->GetObjectClass(env, assetManager);
    jmethodID open = (*env)->GetMethodID(env, amc, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
    jstring jpath = (*env)->NewStringUTF(env, path);
    jobject in = (*env)->CallObjectMethod(env, assetManager, open, jpath);
    if ((*env)->ExceptionCheck(env) || !in) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass inc = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, inc, "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 4096);
    size_t size = 0;
    char *text = malloc(1);
    for (;;) {
        jint n = (*env)->CallIntMethod(env, in, read, chunk);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            break;
        }
        if (n <= 0)
            break;
        text = realloc(text, size + n + 1);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) text + size);
        size += n;
    }
    text[size] = 0;
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, inc, "close", "()V"));
    (*env)->ExceptionClear(env);
    return text;
}

/* Replaces the explosion definitions; an explosion's id is its position among the files read. */
JNIFN(void, nativeLoadExplosions)(JNIEnv *env, jobject obj, jobject assetManager, jobjectArray names, jstring dir) {
    int n = names ? (*env)->GetArrayLength(env, names) : 0, loaded = 0;
    ExplosionDef *list = calloc(n > 0 ? n : 1, sizeof(ExplosionDef));
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    for (int k = 0; k < n; k++) {
        jstring jn = (jstring) (*env)->GetObjectArrayElement(env, names, k);
        if (!jn)
            continue;
        const char *file = (*env)->GetStringUTFChars(env, jn, NULL);
        char path[512];
        snprintf(path, sizeof path, "%s/%s", d, file);
        char *text = read_asset(env, assetManager, path);
        if (text) {
            ExplosionDef *e = &list[loaded++];
            snprintf(e->file, sizeof e->file, "%s", file);
            parse_explosion(e, text);
            free(text);
        }
        (*env)->ReleaseStringUTFChars(env, jn, file);
    }
    (*env)->ReleaseStringUTFChars(env, dir, d);

    pthread_mutex_lock(&lock);
    free(explosionDefs);
    explosionDefs = list;
    explosionDefCount = loaded;
    explosionCount = 0;
    pthread_mutex_unlock(&lock);
}

/* Matches an explosion's name, or else its file name with or without the extension. */
JNIFN(jint, nativeGetExplosionId)(JNIEnv *env, jobject obj, jstring name) {
    if (!name)
        return -1;
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    int id = -1;
    pthread_mutex_lock(&lock);
    for (int k = 0; k < explosionDefCount && id < 0; k++) {
        const char *file = explosionDefs[k].file;
        size_t base = strcspn(file, ".");
        if (!strcmp(explosionDefs[k].name, s) || !strcmp(file, s) ||
            (strlen(s) == base && !strncmp(file, s, base)))
            id = k;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return id;
}

/* Stops the explosions in progress; the definitions stay. */
JNIFN(void, nativeClearExplosions)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    explosionCount = 0;
    pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- drawing */

/* Brushes write only unlocked cells, each with the chance of the spray magnitude. */
JNIFN(void, nativeFillCircle)(JNIEnv *env, jclass cls, jint x, jint y, jint radius, jint p) {
    pthread_mutex_lock(&lock);
    int r = radius > 0 ? radius : 0;
    for (int dy = -r; dy <= r; dy++)
        for (int dx = -r; dx <= r; dx++)
            if (dx * dx + dy * dy <= r * r)
                write_cell(x + dx, y + dy, p, 1, 1);
    pthread_mutex_unlock(&lock);
}

JNIFN(void, nativeFillRect)(JNIEnv *env, jclass cls, jint x, jint y, jint w, jint h, jint p) {
    pthread_mutex_lock(&lock);
    for (int cy = y; cy < y + h; cy++)
        for (int cx = x; cx < x + w; cx++)
            write_cell(cx, cy, p, 1, 1);
    pthread_mutex_unlock(&lock);
}

static long edge(int ax, int ay, int bx, int by, int px, int py) {
    return (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
}

/* Fills the cells inside or on the triangle; a flat triangle draws its edges as lines. */
JNIFN(void, nativeFillTriangle)(JNIEnv *env, jclass cls, jint x1, jint y1, jint x2, jint y2, jint x3, jint y3, jint p) {
    pthread_mutex_lock(&lock);
    long area = edge(x1, y1, x2, y2, x3, y3);
    if (area == 0) {
        line(x1, y1, x2, y2, p);
        line(x2, y2, x3, y3, p);
        line(x1, y1, x3, y3, p);
    } else if (cells) {
        int minX = x1 < x2 ? (x1 < x3 ? x1 : x3) : (x2 < x3 ? x2 : x3);
        int maxX = x1 > x2 ? (x1 > x3 ? x1 : x3) : (x2 > x3 ? x2 : x3);
        int minY = y1 < y2 ? (y1 < y3 ? y1 : y3) : (y2 < y3 ? y2 : y3);
        int maxY = y1 > y2 ? (y1 > y3 ? y1 : y3) : (y2 > y3 ? y2 : y3);
        if (minX < 0) minX = 0;
        if (minY < 0) minY = 0;
        if (maxX >= width) maxX = width - 1;
        if (maxY >= height) maxY = height - 1;
        for (int y = minY; y <= maxY; y++)
            for (int x = minX; x <= maxX; x++) {
                long a = edge(x1, y1, x2, y2, x, y), b = edge(x2, y2, x3, y3, x, y), c = edge(x3, y3, x1, y1, x, y);
                if ((a >= 0 && b >= 0 && c >= 0) || (a <= 0 && b <= 0 && c <= 0))
                    write_cell(x, y, p, 1, 1);
            }
    }
    pthread_mutex_unlock(&lock);
}

JNIFN(void, nativeDrawLine)(JNIEnv *env, jclass cls, jint x1, jint y1, jint x2, jint y2, jint p) {
    pthread_mutex_lock(&lock);
    if (cells)
        line(x1, y1, x2, y2, p);
    pthread_mutex_unlock(&lock);
}

/* The outline is written whatever the spray and the locks: it is how the border is drawn. */
JNIFN(void, nativeDrawRect)(JNIEnv *env, jclass cls, jint x, jint y, jint w, jint h, jint p) {
    pthread_mutex_lock(&lock);
    outline(x, y, w, h, p, 0, 0);
    pthread_mutex_unlock(&lock);
}

/* Locks or unlocks the same outline that nativeDrawRect draws. */
JNIFN(void, nativeDrawLock)(JNIEnv *env, jclass cls, jint x, jint y, jint w, jint h, jboolean lockValue) {
    pthread_mutex_lock(&lock);
    outline(x, y, w, h, 0, lockValue, 1);
    pthread_mutex_unlock(&lock);
}

/* One cell, with the spray chance; locks are ignored, as the fill tool and loading need. */
JNIFN(void, nativeSetParticle)(JNIEnv *env, jclass cls, jint x, jint y, jint p) {
    pthread_mutex_lock(&lock);
    write_cell(x, y, p, 1, 0);
    pthread_mutex_unlock(&lock);
}

JNIFN(void, nativeSetParticleParams)(JNIEnv *env, jclass cls, jint x, jint y, jint p, jboolean fountain, jfloat magnitude) {
    pthread_mutex_lock(&lock);
    int savedToggle = toggleFountain;
    float savedMagnitude = fountainMagnitude;
    toggleFountain = fountain;
    fountainMagnitude = magnitude;
    write_cell(x, y, p, 0, 0);
    toggleFountain = savedToggle;
    fountainMagnitude = savedMagnitude;
    pthread_mutex_unlock(&lock);
}

/* Empties every unlocked cell to air; the locked border stays. */
JNIFN(void, clearSandbox)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    for (int i = 0; cells && i < width * height; i++)
        if (!locks[i])
            set_cell(i, air());
    pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- queries */

JNIFN(jint, getParticleIndex)(JNIEnv *env, jobject obj, jint x, jint y) {
    pthread_mutex_lock(&lock);
    int p = in_grid(x, y) ? cells[y * width + x] : -1;
    pthread_mutex_unlock(&lock);
    return p;
}

/* Outside the grid counts as locked, so the fill tool stops there. */
JNIFN(jboolean, isLocked)(JNIEnv *env, jobject obj, jint x, jint y) {
    pthread_mutex_lock(&lock);
    int l = in_grid(x, y) ? locks[y * width + x] : 1;
    pthread_mutex_unlock(&lock);
    return (jboolean) l;
}

JNIFN(jintArray, getParticleArray)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    int n = cells ? width * height : 0;
    jintArray result = (*env)->NewIntArray(env, n);
    if (n)
        (*env)->SetIntArrayRegion(env, result, 0, n, cells);
    pthread_mutex_unlock(&lock);
    return result;
}

JNIFN(jbooleanArray, getFountainArray)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    int n = cells ? width * height : 0;
    jbooleanArray result = (*env)->NewBooleanArray(env, n);
    if (n)
        (*env)->SetBooleanArrayRegion(env, result, 0, n, fountains);
    pthread_mutex_unlock(&lock);
    return result;
}

/* ---------------------------------------------------------------- settings */

#define SETTING(type, getter, setter, variable, store) \
    JNIFN(type, getter)(JNIEnv *env, jobject obj) { \
        pthread_mutex_lock(&lock); \
        type v = (type) variable; \
        pthread_mutex_unlock(&lock); \
        return v; \
    } \
    JNIFN(void, setter)(JNIEnv *env, jobject obj, type v) { \
        pthread_mutex_lock(&lock); \
        variable = store; \
        pthread_mutex_unlock(&lock); \
    }

SETTING(jboolean, isPaused, setPaused, paused, v)
SETTING(jfloat, getSprayMagnitude, setSprayMagnitude, spray, clamp01(v))
SETTING(jfloat, getPenSize, setPenSize, penSize, v < 0 ? 0 : v)
SETTING(jfloat, getFountainMagnitude, setFountainMagnitude, fountainMagnitude, v)
SETTING(jboolean, getToggleFountain, setToggleFountain, toggleFountain, v)
SETTING(jboolean, getTemperatureToggle, setTemperatureToggle, temperatureToggle, v)
SETTING(jfloat, getTemperature, setTemperature, temperature, v)
SETTING(jfloat, getBackgroundColorRed, setBackgroundColorRed, background[0], clamp01(v))
SETTING(jfloat, getBackgroundColorGreen, setBackgroundColorGreen, background[1], clamp01(v))
SETTING(jfloat, getBackgroundColorBlue, setBackgroundColorBlue, background[2], clamp01(v))

JNIFN(void, nativeSetSprayMagnitude)(JNIEnv *env, jobject obj, jfloat v) {
    Java_com_ixnenex_particlesandbox_NativeMethods_setSprayMagnitude(env, obj, v);
}

JNIFN(void, nativeSetToggleFountain)(JNIEnv *env, jobject obj, jboolean v) {
    Java_com_ixnenex_particlesandbox_NativeMethods_setToggleFountain(env, obj, v);
}

JNIFN(void, nativeSetFountainMagnitude)(JNIEnv *env, jobject obj, jfloat v) {
    Java_com_ixnenex_particlesandbox_NativeMethods_setFountainMagnitude(env, obj, v);
}

JNIFN(void, updateBackgroundColor)(JNIEnv *env, jobject obj, jfloat r, jfloat g, jfloat b) {
    pthread_mutex_lock(&lock);
    background[0] = clamp01(r);
    background[1] = clamp01(g);
    background[2] = clamp01(b);
    pthread_mutex_unlock(&lock);
}
