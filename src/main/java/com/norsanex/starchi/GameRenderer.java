/*
 * Runs a physics puzzle drawn onto an Android SurfaceHolder. Level XML is read into LevelObject
 * records queued in pendingObjects, and each phase 0 or 1 frame turns them into zero-mass bodies
 * filed in one list per kind, with the record kept as each body's user data. runGameLoop repeats
 * one cycle while running is true: under the surfaceHolder lock it handles a pending launch or
 * reload, advances timers, physics and the phase machine by the elapsed time, then draws every
 * list onto the locked canvas. In phase 0 the player drags movable bodies through a mouse joint
 * while a power gauge pulses, and requestLaunch makes the next phase 0 frame queue one ball per
 * cow with a speed taken from the gauge. Phase 3 (set by playTargetCollision) or 4 (all balls
 * settled) counts down 1.25 s, then stores a star rating through GameSettings and messages the UI
 * handler; most state is static and shared, and loadResources must have created physicsWorld
 * before the first frame steps it.
 */
package com.norsanex.starchi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Random;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;

import physics.engine.collision.CircleDef;
import physics.engine.collision.PolygonDef;
import physics.engine.collision.Shape;
import physics.engine.dynamics.PhysicsBody;
import physics.engine.dynamics.PhysicsWorld;
import physics.engine.dynamics.joints.MouseJoint;
import physics.engine.dynamics.joints.MouseJointDef;

/**
 * Only the phase, countdown, gauge, portal spin, touch hold, request flags and UI handler live on
 * the instance. The world, object lists, drawables, sounds and screen size are static, so every
 * GameRenderer reads and writes the same ones.
 */
public final class GameRenderer
{
    // math
    public static Random random = new Random(1);

    // the world
    static PhysicsWorld      physicsWorld;                        // physics world
    /**
     * Set once by loadResources; because it stays non-null afterwards, later loadResources calls
     * build no second world and reload no drawables or sounds. Its box spans x 0 to 8.456 and y 0
     * to 19.914.
     */
    static AABB    worldBounds;                         // world bounds

    // constants
    public static int   targetFps      = 40;                 // target fps
    /**
     * Integer division gives 25 ms for 40 fps. Both values are computed once when the class loads,
     * so assigning targetFps later leaves this one unchanged.
     */
    public static int   frameDelayMs   = 1000 / targetFps;   // the time each frame is displayed
    public static int   physicsSteps   = 5;                  // physics iterations per frame

    // objects
    static LinkedList  portalEntrances = new LinkedList();
    /**
     * Each object list holds physics bodies, not LevelObjects; the LevelObject is read back from
     * each body with getUserData().
     */
    static LinkedList  portalExits     = new LinkedList();
    /**
     * Ball bodies made by spawnPendingBodies. They leave the list when settled
     * (removeSettledBalls), at the next launch, or in clearWorld, and each one emits particles
     * while it is present.
     */
    static LinkedList  balls           = new LinkedList();
    /**
     * Type 1 walls, restitution 1.5. Like the next two lists, these bodies are set back to rest
     * every frame by resetIdleBodies unless settled or held.
     */
    private static LinkedList bouncyWalls   = new LinkedList();
    /**
     * Type 2 walls, restitution 0.85.
     */
    private static LinkedList halfBouncyWalls = new LinkedList();
    /**
     * Type 3 walls, restitution 0.
     */
    private static LinkedList noBouncyWalls = new LinkedList();
    /**
     * Type 4 sensors. Each one becomes a ball spawn point on launch, and its state picks the body
     * and eyes drawn by drawCows.
     */
    private static LinkedList cows          = new LinkedList();
    /**
     * Type 5 sensors, drawn swinging and shown with the hit image while phase is 3.
     */
    static LinkedList  targets         = new LinkedList();
    /**
     * Type 0 sensors. List order decides each one's slot in the top bar drawn by drawCollectables,
     * and their state values feed the star ratio.
     */
    static LinkedList  collectables    = new LinkedList();
    /**
     * Particle records, not bodies. emitParticles appends to it, and only particles.clear() at a
     * launch or a reload empties it.
     */
    private static LinkedList particles       = new LinkedList();
    /**
     * BodyDefs from addPendingBody, drained into balls by spawnPendingBodies during the next phase
     * 0 or 1 frame.
     */
    private static LinkedList pendingBodies   = new LinkedList();
    /**
     * LevelObjects from loadLevel and the add helpers; createBodiesFromObjects empties it on each
     * phase 0 or 1 frame.
     */
    private static LinkedList pendingObjects  = new LinkedList();

    // optional velocity for newly spawned balls
    static Vec2             dragTarget = null;

    /**
     * Set only by enableEditing. When true, a touch may grab any static body in phase 0, releasing
     * a wall flips its movable flag, and a second finger spins the held body.
     */
    private static boolean     editMode    = false;    // edit support mode enabled?

    // timers
    private static float       cowTimer    = 2.0f;
    /**
     * Seconds until emitParticles next adds one particle per ball; it restarts at 50 ms each time
     * it fires and at each launch.
     */
    private static double      particleTimer = 0.050;
    /**
     * Set by startSparkle on a target hit. While it is above zero, targets draw sparkles and
     * sparkleAlpha fades.
     */
    static double              sparkleTimer = 0;
    /**
     * Loses 255 per second while sparkleTimer is above zero and is clamped at 0, so starting from
     * 255 it fades out over the same one second that startSparkle gives the timer.
     */
    double                     sparkleAlpha = 255;

    // threading
    private Thread             backgroundThread;        // loading thread started by the constructor
    /**
     * Re-read at the top of every frame. The loop in runGameLoop ends once setRunning(false) is
     * seen, and if the flag is false when runGameLoop starts, no frame runs.
     */
    private static boolean     running         = false; // flag to signal if we're running or not
    /**
     * Wall-clock ms of the last frame that advanced the simulation. A frame updates state only
     * when this value is not in the future; see setScreenSize.
     */
    static private long        lastFrameTime   = 0;     // keep track of the last frame

    // drawables for easy reuse
    static Drawable            ballDrawable,
                        particleDrawable,
                        backgroundDrawable,
                        bouncyWallDrawable, halfBouncyWallDrawable, noBouncyWallDrawable,
                        cowBodyDrawable, cowBodyHitDrawable, cowEyesHappyDrawable, cowEyesSquintDrawable, cowEyesAngryDrawable, cowEyesPlopDrawable,
                        targetDrawable, targetHitDrawable,
                        collectableDrawable, collectableBouncedDrawable, collectableHalfDrawable,
                        barBackgroundDrawable, powerGaugeDrawable, glowDrawable, sparkleDrawable, entranceDrawable, exitDrawable;

    // dirty flag used to request a level reload
    private static boolean     reloadLevel         = false;
    // bobbing for the collectables
    private  float       bobOffset;

    /**
     * Set by requestReset and consumed by resetCowsIfRequested near the end of the next frame
     * whose time advances.
     */
    private boolean     resetRequested;

    Paint fillPaint = new Paint();
    Paint fillPaint2 = new Paint();

    // device properties
    private static int         screenWidth;
    /**
     * Both stay 0 until setScreenSize is called; every world-to-screen conversion and the touch
     * mapping scale or divide by them.
     */
    private static int         screenHeight;

    // screen surface receiving drawing commands
    private static SurfaceHolder surfaceHolder;

    // reference to main application context
    static Context   appContext;

    // power gauge level
    private float      pulsePhase      = 0;

    // game state
    int     phase           = 0;                     // [0] placing objects, [1] cows launched, [3] result shown, [4] all balls settled
    /**
     * Seconds left in phase 3 or 4 before the star result is saved. It is decremented only while
     * non-negative, so once it drops below zero the expiry work cannot repeat until something sets
     * it back to 1.25.
     */
    double  countdown       = 1.25;
    /**
     * Receives empty message 0 on the frame the countdown expires; if it is null at that moment,
     * that expiry passes with no save and no message.
     */
    private Handler uiHandler;
    /**
     * True while the gauge rises; it flips when pulsePhase reaches 1 or 0.
     */
    private boolean pulseUp = true;
    /**
     * Set by requestLaunch. It stays set until a frame begins in phase 0, where launchCows
     * consumes it.
     */
    private boolean launchRequested = false;
    /**
     * Portal rotation in degrees, kept from 0 up to 360 and advancing 90 degrees per second of
     * frame time.
     */
    private float              spinAngle       = 0;

    /**
     * The body under the finger between ACTION_DOWN and ACTION_UP. resetIdleBodies skips it so the
     * joint can move it.
     */
    private PhysicsBody grabbedBody;

    // holds a pool of preloaded fx
    static SoundPool soundPool;
    /**
     * Ids returned by soundPool.load in loadResources. Play calls are skipped while soundEnabled
     * is false, which holds until loadResources has run.
     */
    static int       plopSoundId,
                     hitSoundId,
                     bounceSoundId,
                     eggCrackSoundId,
                     fallSoundId,
                     teleportSoundId;
    /**
     * Non-null exactly while a body is dragged: it is created on ACTION_DOWN after a successful
     * pick and destroyed on ACTION_UP.
     */
    private static MouseJoint mouseJoint;
    // sound enabled flag
    static boolean soundEnabled = false;
    /**
     * Used by saveLevelStars and at the end of runGameLoop, so it has to be set before a countdown
     * expires or before the loop exits.
     */
    static GoogleAnalyticsTracker analyticsTracker;
    /**
     * Static, so AnalyticsInitTask is started at most once per process, however many times
     * runGameLoop is entered.
     */
    private static Thread analyticsThread;

    /**
     * Keeps the holder in the static field, so a new renderer takes over the surface and the lock
     * object of any earlier one.
     */
    public GameRenderer(SurfaceHolder surfaceHolder, Context context)
    {
        GameRenderer.surfaceHolder  = surfaceHolder;
        // The application context, not the one passed in, is what loadResources, loadLevel and the
        // GameSettings calls use from then on.
        appContext           = context.getApplicationContext();

        // runGameLoop joins this thread before its first frame, so whatever AnalyticsStartTask
        // does finishes before any simulation runs.
        backgroundThread = new Thread(new AnalyticsStartTask(this));
        backgroundThread.start();
    }

    /**
     * Empties the pending queues first, so objects queued by an earlier load cannot become bodies
     * after the new level loads. Each list is cleared only after all its bodies have been passed
     * to physicsWorld.destroyBody. particles is left alone; the caller clears it.
     */
    private static void clearWorld()
    {
        // remove pending bodies
        pendingObjects.clear();
        // Queued ball BodyDefs are dropped too, so a launch queued under the old level cannot
        // spawn a ball into the new one.
        pendingBodies.clear();

        // destroy all bodies
        for (Object o : balls) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : bouncyWalls) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : halfBouncyWalls) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : noBouncyWalls) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : cows) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : targets) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : collectables) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : portalEntrances) physicsWorld.destroyBody((PhysicsBody)o);
        for (Object o : portalExits) physicsWorld.destroyBody((PhysicsBody)o);

        // clear references
        balls.clear();
        bouncyWalls.clear();
        halfBouncyWalls.clear();
        noBouncyWalls.clear();
        cows.clear();
        targets.clear();
        collectables.clear();
        portalEntrances.clear();
        portalExits.clear();
    }

    /**
     * Creates one ball for each queued BodyDef: a circle of radius 0.15 and density 1 with its
     * launch velocity, then added to balls. It runs each phase 0 or 1 frame right after the
     * physics step, so new balls first move on the next frame's step.
     */
    private void spawnPendingBodies()
    {
        // Drains the queue completely, so every ball queued since the last frame is created in one
        // go.
        while (pendingBodies.size() > 0)
        {
            // Removing from index 0 keeps queue order, so balls enter the list in the order
            // launchCows queued them, which is cows list order.
            BodyDef b = (BodyDef)pendingBodies.remove(0);
            PhysicsBody body = physicsWorld.createBody(b);

            // add fixture
            CircleDef fixtureDef = new CircleDef();
            // Matches the 0.15 half-size that drawBalls uses for the sprite.
            fixtureDef.radius = 0.15f;
            fixtureDef.density = 1;
            // Density 1 over this circle is what setMassFromShapes turns into the ball's mass;
            // unlike the level objects, balls keep that mass.
            body.createShape(fixtureDef);

            // wake up
            body.setMassFromShapes();

            // set velocity
            if (dragTarget == null)
            {
                // The x speed follows the gauge. pulsePhase is kept between 0 and 1, so the speed
                // ranges from 1.5 to 13.5; at pulsePhase 0.5 it is 12 × 0.5 + 1.5 = 7.5. The small
                // y component is fixed at 0.01.
                body.setLinearVelocity(new Vec2(12 * pulsePhase + 1.5f,  0.01f));
            } else
            {
                // Phase 0 frames set dragTarget to null, so this branch is taken only when
                // something sets it after that and before the balls spawn.
                body.setLinearVelocity(dragTarget);
            }

            // store id
            balls.add(body);
        }
    }

    /**
     * Turns each queued LevelObject into a box-shaped body with zero mass and fixed rotation,
     * keeps the record as user data, and files the body under its type. Sensor kinds only report
     * overlaps, and walls are the only solid boxes. It runs each phase 0 or 1 frame, so objects
     * from a reload appear only once the phase is 0 or 1.
     */
    private static void createBodiesFromObjects()
    {
        final int size = pendingObjects.size();
        if (size > 0)
        {
            // Walks from the end so each remove(i) takes the last element and lower indices stay
            // valid; as a result bodies are created and listed in reverse of the order they were
            // queued.
            for (int i=size-1; i >= 0; i--)
            {
                // Removing the last index keeps the shrinking list in step with the descending
                // loop index.
                LevelObject o = (LevelObject)pendingObjects.remove(i);

                PolygonDef shape = new PolygonDef();

                // box shape
                float w = o.halfWidth;
                // halfWidth and halfHeight are half-extents, so the box is 2w by 2h. The corners
                // below run counter-clockwise around the body origin.
                float h  = o.halfHeight;
                shape.vertices.clear();
                shape.vertices.add(new Vec2(-w, -h));
                shape.vertices.add(new Vec2(w, -h));
                shape.vertices.add(new Vec2(w, h));
                shape.vertices.add(new Vec2(-w, h));

                // set material properties
                shape.density = o.density;
                shape.restitution = o.restitution;

                // Types 0 and 4 to 7 become sensors; any other type, including walls 1 to 3,
                // becomes a solid shape in filter group 1.
                switch (o.type)
                {
                    case 0:   // collectable
                    case 5:   // target
                    case 4:   // cow
                    case 6:   // portal entrance
                    case 7:   // portal exit
                    {
                        // Sensor shapes overlap balls without pushing them, and their overlaps are
                        // reported to the ContactListener set in loadResources.
                        shape.isSensor = true;
                    } break;

                    default:
                    {
                        // walls
                        shape.filter.groupIndex = 1;
                    } break;
                }

                // create body
                BodyDef bodyDef = new BodyDef();
                // Position and angle come straight from the record; loadLevel has already scaled
                // position and size by 0.1 and left the angle as read.
                bodyDef.position.set(o.x, o.y);
                // fixedRotation keeps the box from turning under contact forces.
                bodyDef.fixedRotation = true;
                bodyDef.angle = o.angle;
                PhysicsBody body = physicsWorld.createBody(bodyDef);
                body.createShape(shape);
                body.setMassFromShapes();
                // This LevelObject is what getUserData() is cast back to everywhere else. Bodies
                // without one are skipped when picking in onTouchEvent.
                body.setUserData(o);

                // Overriding the shape-derived mass with 0 is the resting state for every level
                // object. onTouchEvent calls setMassFromShapes to give a held body mass again, and
                // resetBody sets 0 back on release.
                MassData massData = new MassData();
                massData.mass = 0;
                body.setMass(massData);

                // add to the appropriate list
                switch (o.type)
                {
                    // A type outside 0 to 7 matches no case here, so its body is created but joins
                    // no list and is never drawn, reset, saved or destroyed by clearWorld.
                    case 0:
                    {
                        collectables.add(body);
                    } break;

                    case 1:
                    {
                        bouncyWalls.add(body);
                    } break;

                    case 2:
                    {
                        halfBouncyWalls.add(body);
                    } break;

                    case 3:
                    {
                        noBouncyWalls.add(body);
                    } break;

                    case 4:
                    {
                        cows.add(body);
                    } break;

                    case 5:
                    {
                        targets.add(body);
                    } break;

                    case 6:
                    {
                        portalEntrances.add(body);
                    } break;

                    case 7:
                    {
                        portalExits.add(body);
                    } break;
                }
            }
        }
    }

    /**
     * Returns a value in [-0.05, 0.05): nextFloat lies in [0, 1), is shifted by -0.5 and scaled by
     * 0.1. It scatters particle positions and sizes.
     */
    private static float jitter()
    {
        return (random.nextFloat() - 0.5f) * 0.1f;
    }

    /**
     * Runs every frame in every phase. Portals and walls go through resetBody unless isSettled() is
     * true or they are the body under the finger. Collectables, cows and targets are never reset
     * here.
     */
    private void resetIdleBodies()
    {
        // reset objects that are not held
        for (Object o : portalEntrances) if (!((PhysicsBody)o).isSettled() && grabbedBody != o) resetBody((PhysicsBody)o);
        for (Object o : portalExits) if (!((PhysicsBody)o).isSettled() && grabbedBody != o) resetBody((PhysicsBody)o);
        for (Object o : bouncyWalls) if (!((PhysicsBody)o).isSettled() && grabbedBody != o) resetBody((PhysicsBody)o);
        for (Object o : halfBouncyWalls) if (!((PhysicsBody)o).isSettled() && grabbedBody != o) resetBody((PhysicsBody)o);
        for (Object o : noBouncyWalls) if (!((PhysicsBody)o).isSettled() && grabbedBody != o) resetBody((PhysicsBody)o);
    }

    /**
     * Drops settled balls from the list and the world and decides whether the launch is over.
     * With an empty list levelFinished starts false, so an empty list never finishes a level. On
     * finish the collectables are reactivated, countdown restarts at 1.25 s and phase becomes 4.
     */
    private void removeSettledBalls()
    {
        // Starts true only if there is at least one ball; any ball still moving clears it below.
        boolean levelFinished = balls.size() > 0;

        // remove settled balls
        int count = balls.size();
        // Counting down from the end means removing index count-1 never shifts an element not yet
        // visited. With [settled, moving, settled] the last is removed, the middle clears
        // levelFinished and the first is removed, leaving one ball and no finish.
        while (count > 0)
        {
            if (((PhysicsBody)balls.get(count - 1)).isSettled())
            {
                // The ball is destroyed in the world as well as dropped from the list, so a
                // settled ball stops colliding.
                physicsWorld.destroyBody((PhysicsBody)balls.remove(--count));
            } else
            {
                count--;
                levelFinished = false;
            }
        }

        // is the level finished?
        if (levelFinished)
        {
            // reset the collectables
            for (Object o : collectables)
            {
                // Every collectable goes back to its uncollected look before the countdown starts.
                LevelObject c = (LevelObject)((PhysicsBody)o).getUserData();
                c.active = true;
                c.state = 0;
            }

            //  start countdown
            countdown = 1.25;
            // Phase 4 stops physics stepping and ball spawning; from the next frame the phase 3/4
            // branch of runGameLoop runs the countdown.
            phase        = 4;
        }
    }

    /**
     * Handles requestReset: reactivates every collectable, resets its state to 0 and returns to
     * phase 0. Balls, cows and other bodies are left as they are. It runs after the phase switch,
     * so the new phase takes effect on the next frame.
     */
    private void resetCowsIfRequested()
    {
        if (resetRequested)
        {
            // reset the collectables
            for (Object o : collectables)
            {
                LevelObject c = (LevelObject)((PhysicsBody)o).getUserData();
                c.active = true;
                c.state = 0;
            }

            // reset state
            phase = 0;
            // Cleared only here, so a request made while frame time is not advancing waits for a
            // later frame.
            resetRequested = false;
        }
    }

    /**
     * Starts a round: destroys old balls, clears particles, puts each cow in state 3, queues a
     * ball at its position and enters phase 1. It runs at the start of each frame before any
     * reload, and does nothing unless phase is 0 and a launch has been requested.
     */
    private void launchCows()
    {
        if (phase == 0 && launchRequested)
        {
            // delete existing balls
            for (Object o : balls) physicsWorld.destroyBody((PhysicsBody)o);
            // Old balls are destroyed in the world before the list is cleared, so bodies from the
            // previous round do not linger.
            balls.clear();
            // Particles from the previous round are dropped too, so only this round's trails show.
            particles.clear();

            // change cow sprite
            for (Object cow : cows)
            {
                // activate cow
                ((LevelObject)((PhysicsBody)cow).getUserData()).state = 3;
                // The shared cow timer restarts at 0.3 s, so 0.3 s after launch updateCows moves
                // the cows from state 3 to 2.
                cowTimer = 0.3f;

                // spawn a ball at the cow
                addPendingBody(((PhysicsBody)cow).getPosition().x,((PhysicsBody)cow).getPosition().y);
                // Phase becomes 1 only inside the loop, so with no cows the request is consumed
                // and old balls are cleared but phase stays 0.
                phase = 1;
            }

            // The first particle batch appears 50 ms after launch.
            particleTimer = 0.050;

            // reset launch request flag
            launchRequested = false;
        }
    }

    /**
     * Converts the share of collectables whose state is not 0 into a stored rating for the current
     * level, unlocks the next level when earned, and logs each change through analyticsTracker.
     * Stored ratings only rise: a level at 4 is never rewritten and the value 2 never replaces 3.
     */
    private static void saveLevelStars()
    {
        // Takes the same lock as each frame; runGameLoop calls this while already holding it,
        // which Java's reentrant monitors allow.
        synchronized (surfaceHolder)
        {
            // compute stars collected
            final float collectableCount = collectables.size();
            float stars           = 0;
            // Counts collectables whose animation has begun; state 0 is the untouched look.
            for (Object o : collectables) stars = ((LevelObject)((PhysicsBody)o).getUserData()).state != 0 ? stars + 1.0f : stars;

            // compute ratio
            final float lockType = stars / collectableCount;

            final int currentLockValue = GameSettings.getLevelLockState(appContext, GameSettings.getCurrentLevel());
            // With 5 collectables and 5 counted, the ratio is exactly 1.0 and 4 is stored; 3
            // counted gives 0.6, above 0.59, so 3; 2 gives 0.4, above 0.29, so 2; 1 gives 0.2 and
            // no rating. With no collectables the ratio is 0/0 = NaN, every test is false and
            // nothing is stored or unlocked.
            if (lockType == 1.0f && currentLockValue != 4)
            {
                GameSettings.setLevelLocked(appContext, GameSettings.getCurrentLevel(), 4);
                // Event names carry the level number, for example GoldSetForLevel_3.
                analyticsTracker.trackEvent("LevelScore", "GoldSetForLevel_" + String.valueOf(GameSettings.getCurrentLevel()), "Gold");
            } else if (lockType > 0.59f && currentLockValue != 4)
            {
                GameSettings.setLevelLocked(appContext, GameSettings.getCurrentLevel(), 3);
                analyticsTracker.trackEvent("LevelScore", "SilverSetForLevel_" + String.valueOf(GameSettings.getCurrentLevel()), "Silver");
            } else if (lockType > 0.29f && currentLockValue != 4 && currentLockValue != 3)
            {
                GameSettings.setLevelLocked(appContext, GameSettings.getCurrentLevel(), 2);
                analyticsTracker.trackEvent("LevelScore", "BronzeSetForLevel_" + String.valueOf(GameSettings.getCurrentLevel()), "Bronze");
            }

            // unlock the next level if appropriate
            if (GameSettings.getLevelLockState(appContext, GameSettings.getCurrentLevel()+1) == 0 && lockType > 0.29f)
            {
                // unlock
                GameSettings.setLevelLocked(appContext, GameSettings.getCurrentLevel()+1, 1);
                // Reached only when the next level's stored state was 0 and the ratio is above
                // 0.29, so a next level already at 1 or higher is left alone.
                analyticsTracker.trackEvent("LevelScore", "LevelUnlocked_" + String.valueOf(GameSettings.getCurrentLevel()+1), "Unlocked");
            }

            // Sends the queued events once, after every trackEvent call of this save.
            analyticsTracker.dispatch();
        }
    }

    /**
     * World x from 0 to 8.456 maps linearly onto 0 to screenWidth; with screenWidth 800, x 4.228
     * gives 400. Being linear with no offset, it converts widths as well, which the draw methods
     * rely on when they subtract worldToScreenX(halfWidth).
     */
    private static float worldToScreenX(final float x)
    {
        return x / 8.456f * screenWidth;
    }

    /**
     * Counts particleTimer down by dt; once it reaches 0, adds one particle near each ball's
     * current position and restarts at 50 ms. Any overshoot below 0 is not carried over.
     */
    private static void emitParticles(final double dt)
    {
        particleTimer -= dt;
        // At most one batch per call, even if dt spans several 50 ms periods.
        if (particleTimer <= 0)
        {
            Particle particle;
            for (Object o : balls)
            {
                // size comes from jitter, between -0.05 and 0.05, which drawParticles adds to a
                // 0.05 half-size.
                particle = new Particle();
                particle.x = ((PhysicsBody)o).getPosition().x + jitter();
                particle.y = ((PhysicsBody)o).getPosition().y  + jitter();
                particle.size = jitter();
                particles.add(particle);
            }
            particleTimer = 0.050;
        }
    }

    /**
     * Queues a ball spawn point; nothing enters the world until spawnPendingBodies runs in a phase
     * 0 or 1 frame.
     */
    public static void addPendingBody(float x, float y)
    {
        // create body
        BodyDef b = new BodyDef();
        // Only the position is set here; spawnPendingBodies adds the shape, mass and velocity.
        b.position.set(x, y);
        pendingBodies.add(b);
    }

    /**
     * Queues a collectable record; w and h are half-extents already in world units, not the
     * 0.1-scaled file units.
     */
    private static void addCollectable(float x, float y, float w, float h, float angle, boolean mutable)
    {
        LevelObject lo          = new LevelObject();
        lo.x              = x;
        lo.y              = y;
        lo.angle              = angle;
        lo.density              = 1;
        lo.restitution                = 1;
        lo.halfWidth             = w;
        lo.halfHeight             = h;
        lo.state           = 0;
        // Starting timer. updateCollectables counts it down every frame whether or not the item
        // has been collected.
        lo.timer       = 0.3f;
        lo.active           = true;
        lo.type             = 0;
        lo.movable            = mutable;
        pendingObjects.add(lo);
    }

    /**
     * Records the surface size under the frame lock and moves lastFrameTime 100 ms ahead, so the
     * next frames draw without updating and the first update measures dt from that later instant.
     */
    public static void setScreenSize(final int width, final int height)
    {
        synchronized (surfaceHolder)
        {
            screenWidth = width;
            screenHeight = height;
            lastFrameTime = System.currentTimeMillis() + 100;
        }
    }

    /**
     * Returns a body to rest: restores its shape density from the record, sets mass 0 and stops
     * linear and angular motion. Position and angle are kept, so a dragged object stays where it
     * was dropped.
     */
    private static void resetBody(PhysicsBody body)
    {
        LevelObject o = (LevelObject)body.getUserData();

        // reset physical properties
        body.getShapeList().density = o.density;

        MassData massData =  new MassData();
        massData.mass = 0;
        body.setMass(massData);
        body.setAngularVelocity(0.0f);
        body.setLinearVelocity(new Vec2(0.0f, 0.0f));
    }

    /**
     * Draws each ball sprite centred on its position, 0.15 world units each way to match its
     * circle, rotated by the body angle about that centre.
     */
    private static void drawBalls(Canvas canvas)
    {
        for (Object o : balls)
        {
            Vec2 pos = ((PhysicsBody)o).getPosition();

            // rotate
            canvas.save();
            // getAngle() is converted from radians to degrees, and the sign is flipped because screen
            // y grows downward while world y grows upward.
            canvas.rotate((float)(-(((PhysicsBody)o).getAngle() * 180) / Math.PI), worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw drawable
            ballDrawable.setBounds((int) worldToScreenX(pos.x-0.15f), (int) worldToScreenY(pos.y+0.15f), (int) worldToScreenX(pos.x + 0.15f), (int) worldToScreenY(pos.y - 0.15f));
            ballDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();
        }
    }

    /**
     * Replaces the holder whose canvas frames lock and whose object setScreenSize, saveLevelStars
     * and each frame synchronise on.
     */
    public static void setSurfaceHolder(final SurfaceHolder surfaceHolder)
    {
        GameRenderer.surfaceHolder = surfaceHolder;
    }

    // creates the physics world and loads drawables and sounds once
    static void loadResources(final GameRenderer renderer)
    {
        // Only the first call does anything, since worldBounds stays non-null afterwards.
        if (worldBounds == null)
        {
            worldBounds = new AABB();
            worldBounds.lowerBound.set(new Vec2(0.0f, 0.0f));
            worldBounds.upperBound.set(new Vec2(8.456f, 19.914f));
            // Gravity pulls toward decreasing y, which is screen-down because worldToScreenY flips
            // the axis.
            Vec2 gravity = new Vec2(0.0f, -8.0f);
            physicsWorld = new PhysicsWorld(worldBounds, gravity);
            // The listener holds the renderer passed in; since this block runs once, renderers
            // created later are not given to it.
            physicsWorld.setContactListener(new ContactListener(renderer));
            System.gc();

            // Each drawable is fetched only if still null; GameSettings supplies them from
            // appContext, so the constructor must already have set appContext.
            if (ballDrawable == null) ballDrawable = GameSettings.getBallDrawable(appContext);
            if (particleDrawable == null) particleDrawable = GameSettings.getPlopCloudDrawable(appContext);
            if (backgroundDrawable == null) backgroundDrawable = GameSettings.getBackgroundDrawable(appContext);
            if (bouncyWallDrawable == null) bouncyWallDrawable = GameSettings.getBouncyWallDrawable(appContext);
            if (halfBouncyWallDrawable == null) halfBouncyWallDrawable = GameSettings.getHalfBouncyWallDrawable(appContext);
            if (noBouncyWallDrawable == null) noBouncyWallDrawable = GameSettings.getNoBouncyWallDrawable(appContext);
            if (cowBodyDrawable == null) cowBodyDrawable = GameSettings.getCowDrawable(appContext);
            if (cowBodyHitDrawable == null) cowBodyHitDrawable = GameSettings.getCowPlopDrawable(appContext);
            if (cowEyesSquintDrawable == null) cowEyesSquintDrawable = GameSettings.getEyesSquintDrawable(appContext);
            if (cowEyesAngryDrawable == null) cowEyesAngryDrawable = GameSettings.getEyesAngryDrawable(appContext);
            if (cowEyesHappyDrawable == null) cowEyesHappyDrawable = GameSettings.getEyesHappyDrawable(appContext);
            if (cowEyesPlopDrawable == null) cowEyesPlopDrawable = GameSettings.getEyesPlopDrawable(appContext);
            if (collectableBouncedDrawable == null) collectableBouncedDrawable = GameSettings.getCollectedDrawable(appContext);
            if (collectableHalfDrawable == null) collectableHalfDrawable = GameSettings.getCollectedTwoDrawable(appContext);
            if (targetDrawable == null) targetDrawable = GameSettings.getTargetDrawable(appContext);
            if (targetHitDrawable == null) targetHitDrawable = GameSettings.getTargetHitDrawable(appContext);
            if (collectableDrawable == null) collectableDrawable = GameSettings.getCollectableDrawable(appContext);
            if (barBackgroundDrawable == null) barBackgroundDrawable = GameSettings.getHudPlopGagueDrawable(appContext);
            if (powerGaugeDrawable == null) powerGaugeDrawable = GameSettings.getHudPlopButtonDrawable(appContext);
            if (glowDrawable == null) glowDrawable = GameSettings.getArrowsDrawable(appContext);
            if (sparkleDrawable == null) sparkleDrawable = GameSettings.getPlotDrawable(appContext);
            if (entranceDrawable == null) entranceDrawable = GameSettings.getPortalEntranceDrawable(appContext);
            if (exitDrawable == null) exitDrawable = GameSettings.getPortalExitDrawable(appContext);

            // load sound effects
            Context context = appContext;
            // Sound is enabled here, before the loads below have completed.
            soundEnabled = true;
            // Up to 5 simultaneous streams; quality 0 is the default. SoundPool.load works in the
            // background, so a sound played before its load finishes may not be heard.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            plopSoundId = soundPool.load(context, R.raw.plop, 1);
            hitSoundId = soundPool.load(context, R.raw.hit, 1);
            bounceSoundId = soundPool.load(context, R.raw.bounce, 1);
            eggCrackSoundId = soundPool.load(context, R.raw.egg_crack, 1);
            fallSoundId = soundPool.load(context, R.raw.fall, 1);
            teleportSoundId = soundPool.load(context, R.raw.teleport, 1);
        }
    }

    /**
     * Reads a level document. Every text node is parsed as a float and pushed; at the end tag of
     * an object element the last six numbers are popped as m, a, h, w, y, x. Position and size are
     * scaled by 0.1 into world units and the record is queued in pendingObjects.
     */
    private static void loadLevel(final XmlPullParser parser)
    {
        try
        {
            Stack floatValues = new Stack();
            // Advances to the first event before its type is read.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.TEXT:
                    {
                        // Every text node is parsed, so each one must hold a number; an object's
                        // six children push in document order x, y, w, h, a, m.
                        floatValues.push(Float.valueOf(parser.getText().trim()).floatValue());
                    } break;

                    // Object tags are compared one after another; child elements such as x or y
                    // match none of them, so their end tags pop nothing.
                    case XmlPullParser.END_TAG:
                    {
                        // add objects
                        if (parser.getName().equals("collectable"))
                        {
                            // Pops run in reverse of push order. For x 25, y 30, w 5, h 2, a 0, m
                            // 1 this yields movable true, angle 0, h 0.2, w 0.5, y about 3.0 and x
                            // 2.5. Only an m of exactly 1 makes the object movable.
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            // Collectable, cow, target and wall records are filled by their add
                            // helpers, which fix density and restitution per kind.
                            addCollectable(x, y, w, h, angle, movable);
                        }

                        // add objects
                        if (parser.getName().equals("cow"))
                        {
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            addCow(x, y, w, h, angle, movable);
                        }

                        // add objects
                        if (parser.getName().equals("target"))
                        {
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            addTarget(x, y, w, h, angle, movable);
                        }

                        // add objects
                        if (parser.getName().equals("bouncy_wall"))
                        {
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            addBouncyWall(x, y, w, h, angle, movable);
                        }

                        // add objects
                        if (parser.getName().equals("half_bouncy_wall"))
                        {
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            addHalfBouncyWall(x, y, w, h, angle, movable);
                        }

                        // add objects
                        if (parser.getName().equals("no_bouncy_wall"))
                        {
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            addNoBouncyWall(x, y, w, h, angle, movable);
                        }

                        // add objects
                        if (parser.getName().equals("portal_entrance"))
                        {
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;

                            // Portals have no add helper, so their records are built inline with
                            // restitution 0 and type 6 here, 7 for exits.
                            LevelObject lo          = new LevelObject();
                            lo.x                    = x;
                            lo.y                    = y;
                            lo.angle              = angle;
                            lo.density                  = 1;
                            lo.restitution                  = 0;
                            lo.halfWidth               = w;
                            lo.halfHeight               = h;
                            lo.state             = 0;
                            lo.active             = true;
                            lo.type               = 6;
                            lo.movable              = movable;
                            pendingObjects.add(lo);
                        }

                        // add objects
                        if (parser.getName().equals("portal_exit"))
                        {
                            boolean movable = ((Float)floatValues.pop()).floatValue() == 1 ? true : false;
                            float angle = ((Float)floatValues.pop()).floatValue();
                            float h = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float w = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float y = ((Float)floatValues.pop()).floatValue() * 0.1f;
                            float x = ((Float)floatValues.pop()).floatValue() * 0.1f;

                            LevelObject lo     = new LevelObject();
                            lo.x               = x;
                            lo.y               = y;
                            lo.angle         = angle;
                            lo.density             = 1;
                            lo.restitution             = 0;
                            lo.halfWidth          = w;
                            lo.halfHeight          = h;
                            lo.state        = 0;
                            lo.active        = true;
                            lo.type          = 7;
                            lo.movable         = movable;
                            pendingObjects.add(lo);
                        }

                    } break;
                }

                // Loops until END_DOCUMENT; the event read before the loop is handled on the first
                // pass.
                eventType = parser.next();
            }
        }
            catch (XmlPullParserException e)
        {
            // A parse error ends reading; objects queued before it stay in pendingObjects and
            // still become bodies.
            e.printStackTrace();
        }
            catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes every body in the eight object lists whose position is within 0 to 8.456 by 0 to
     * 4.914 as a level document that loadLevel can read back. Any exception is rethrown unchecked.
     */
    public static String serializeLevel()
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            serializer.setOutput(writer);
            // UTF-8 encoding with standalone set to true in the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "level");
            // Elements are grouped by kind in this fixed order; loadLevel handles any order.
            writeObjects(serializer, bouncyWalls, "bouncy_wall");
            writeObjects(serializer, portalEntrances, "portal_entrance");
            writeObjects(serializer, portalExits, "portal_exit");
            writeObjects(serializer, collectables, "collectable");
            writeObjects(serializer, halfBouncyWalls, "half_bouncy_wall");
            writeObjects(serializer, noBouncyWalls, "no_bouncy_wall");
            writeObjects(serializer, cows, "cow");
            writeObjects(serializer, targets, "target");
            serializer.endTag("", "level");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * For each body, writes x, y, w, h, a and m children in the order loadLevel pushes them.
     * Position comes from the body's current place and size from its record.
     */
    private static void writeObjects(final XmlSerializer serializer, final LinkedList bodies, final String tag) throws IOException
    {
        for (Object o : bodies)
        {
            // The current body position, so dragged objects are saved where they now sit rather
            // than where the level put them.
            Vec2 pos = ((PhysicsBody) o).getPosition();

            // only objects inside the screen are saved
            if (pos.x >= 0.0f && pos.y >= 0.0f && pos.y <= 4.914f && pos.x <= 8.456f)
            {
                LevelObject lo = (LevelObject) ((PhysicsBody) o).getUserData();
                serializer.startTag("", tag);
                serializer.startTag("", "x");
                // Dividing by 0.1 undoes loadLevel's scaling: x 2.5 is written as about 25.
                serializer.text(String.valueOf(pos.x / 0.1f));
                serializer.endTag("", "x");
                serializer.startTag("", "y");
                serializer.text(String.valueOf(pos.y / 0.1f));
                serializer.endTag("", "y");
                serializer.startTag("", "w");
                serializer.text(String.valueOf(lo.halfWidth / 0.1f));
                serializer.endTag("", "w");
                serializer.startTag("", "h");
                serializer.text(String.valueOf(lo.halfHeight / 0.1f));
                serializer.endTag("", "h");
                serializer.startTag("", "a");
                // The angle is written unscaled, matching loadLevel, which reads it without
                // scaling.
                serializer.text(String.valueOf(((PhysicsBody) o).getAngle()));
                serializer.endTag("", "a");
                serializer.startTag("", "m");
                // Written as 1 or 0; loadLevel treats only 1 as movable.
                if (lo.movable)
                {
                    serializer.text("1");
                } else
                {
                    serializer.text("0");
                }
                serializer.endTag("", "m");
                serializer.endTag("", tag);
            }
        }
    }

    /**
     * Runs frames on the calling thread until running goes false. Each frame locks the canvas,
     * does all updates and drawing inside synchronized(surfaceHolder) and posts the canvas in
     * finally. dt comes from the wall clock between updating frames.
     */
    public final void runGameLoop()
    {
        // start the analytics thread once
        if (analyticsThread == null)
        {
            // Started before reloadLevel is set and before the join; the loop never waits for this
            // thread.
            analyticsThread = new Thread(new AnalyticsInitTask(this));
            analyticsThread.start();
        }
        // Forces the first frame to clear the world and load the current level resource.
        reloadLevel = true;

        try
        {
            // wait for the loading thread to finish
            if (backgroundThread != null) backgroundThread.join();
            // The constructor's thread is joined before the first frame. An interrupt during the
            // join skips the loop entirely but still reaches analyticsTracker.stopSession().
            backgroundThread = null;
            // setRunning(true) has to come before this call; the flag is re-read every frame.
            while (running)
            {
                // holds the canvas we draw on
                Canvas canvas = null;

                // The finally block posts the canvas even if a frame throws, so the surface is not
                // left locked.
                try
                {
                    // get access to the canvas and obtain control over it
                    canvas = surfaceHolder.lockCanvas(null);

                    // synchronized access to the surface for safety
                    synchronized (surfaceHolder)
                    {
                        // launch cows if required
                        launchCows();

                        // reload level if required
                        if (reloadLevel)
                        {
                            // start over with a clean state
                            particles.clear();
                            // particles is cleared above because clearWorld leaves it; the lists,
                            // pending queues and bodies are all emptied before the new level is
                            // queued.
                            clearWorld();

                            // load level
                            loadLevel(appContext.getResources().getXml(GameSettings.getLevelResource()));

                            // reset dirty flags
                            System.gc();
                            reloadLevel = false;
                        }

                        // timing
                        final long now = System.currentTimeMillis();

                        // While lastFrameTime is in the future, as after setScreenSize, nothing
                        // updates and the unchanged state is drawn again.
                        if (lastFrameTime <= now)
                        {
                            // elapsed seconds
                            final double dt = (now - lastFrameTime) / 1000.0;

                            // Phase 0 falls into phase 1, so physics, spawning, body creation, cow
                            // animation and ball removal run in both; phases 3 and 4 only count
                            // down, and any other value runs nothing in this switch.
                            switch (phase)
                            {
                                // placing objects
                                case 0:
                                {
                                    // spawned balls get the default velocity
                                    dragTarget = null;

                                    // oscillate the power gauge
                                    if (pulseUp)
                                    {
                                        // dt moves pulsePhase one unit per second, so the gauge
                                        // takes one second to fill and one to empty.
                                        pulsePhase = (float)(pulsePhase + dt);
                                    } else
                                    {
                                        pulsePhase = (float)(pulsePhase - dt);
                                    }

                                    // reverse direction at the ends
                                    if      (pulsePhase>=1) { pulsePhase = 1; pulseUp = false; }
                                    else if (pulsePhase<=0) { pulsePhase = 0; pulseUp = true;  }
                                } /* FALL-THROUGH */

                                // cows launched
                                case 1:
                                {
                                    // time step
                                    physicsWorld.step((float)dt);

                                    // spawn balls
                                    spawnPendingBodies();

                                    // spawn level objects
                                    createBodiesFromObjects();

                                    // update animations
                                    updateCows(dt);

                                    // remove settled balls
                                    removeSettledBalls();

                                    // emit particles from the balls every so often
                                    emitParticles(dt);
                                } break;

                                case 3:
                                case 4:
                                {
                                    // count down
                                    boolean expired = false;
                                    // expired is set only on the frame where countdown first drops
                                    // below 0.
                                    if (countdown >= 0)
                                    {
                                        countdown -= dt;
                                        if (countdown < 0) expired = true;
                                    }

                                    // more work on expiration only
                                    if (uiHandler != null && expired)
                                    {
                                        // Stars are saved and the UI told once per countdown; a
                                        // null handler skips both.
                                        System.gc();

                                        // save level stars
                                        saveLevelStars();

                                        // notify the user interface
                                        uiHandler.sendEmptyMessage(0);
                                    }
                                } break;
                            }

                            // spin portals
                            spinAngle = (float)((spinAngle + (90*dt))%360.0);

                            // update animations
                            updateCollectables(dt);

                            // update sparkles
                            if (sparkleTimer > 0)
                            {
                                // fade out and sub timer until end
                                sparkleTimer -= dt;
                                // At 40 fps a 25 ms frame removes about 6.4 from the alpha.
                                if (sparkleAlpha > 0) sparkleAlpha -= dt * 255.0;
                                if (sparkleAlpha < 0) sparkleAlpha = 0;
                            }

                            // reset bodies that are not held
                            resetIdleBodies();

                            // make collectables gently bounce up and down
                            bobOffset =  (float)((Math.sin(System.currentTimeMillis() * 0.0035) * 0.15f) - 0.075f);

                            // refresh surface and gauge position
                            backgroundDrawable.setBounds(0, 0, screenWidth, screenHeight);
                            // The gauge fills from the bottom: height 480 and pulsePhase 0.25 give
                            // a top edge of 480 - 120 = 360. Its width is 5% of the screen.
                            powerGaugeDrawable.setBounds(0, (int)(screenHeight - (screenHeight * pulsePhase)), (int)(screenWidth * 0.05), screenHeight);
                            barBackgroundDrawable.setBounds(0, 0, (int)(screenWidth * 0.05), screenHeight);

                            // reset when required
                            resetCowsIfRequested();

                            // update timer
                            lastFrameTime = now;
                        }

                        // render world
                        if (canvas != null)
                        {
                            // draw background
                            backgroundDrawable.draw(canvas);

                            // draw objects
                            drawPortalEntrances(canvas);
                            // Draw order sets layering: portals under balls and particles, walls
                            // and cows over them, and the gauge background drawn after the gauge,
                            // over it.
                            drawPortalExits(canvas);
                            drawBalls(canvas);
                            drawParticles(canvas);
                            drawBouncyWalls(canvas);
                            drawHalfBouncyWalls(canvas);
                            drawNoBouncyWalls(canvas);
                            drawCows(canvas);
                            drawTargets(canvas);
                            drawCollectables(canvas);

                            // draw gauge
                            powerGaugeDrawable.draw(canvas);

                            // draw gauge background
                            barBackgroundDrawable.draw(canvas);
                        }
                    }
                } finally
                {
                    // finished, dispose canvas if we were able to obtain one
                    if (canvas != null)
                    {
                        // Only a canvas that was actually obtained is posted, since lockCanvas can
                        // return null.
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }

        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // Runs once the loop ends, whether running went false or the join was interrupted.
        analyticsTracker.stopSession();
    }

    /**
     * Advances each collected item's animation: once active is false and its timer has run out,
     * state goes 0 to 1 and then 1 to 2, 0.3 s apart, and state 2 is final here. The timer keeps
     * dropping every frame, so an item collected long after loading moves to state 1 on the very
     * next frame.
     */
    private static void updateCollectables(final double dt)
    {
        // loop through all collectables
        for (Object o : collectables)
        {
            // get internal data
            LevelObject c = (LevelObject)((PhysicsBody)o).getUserData();

            // advance the animation of collected items
            if (c.timer <= 0 && !c.active) switch (c.state)
            {
                case 0:
                {
                    c.state   = 1;
                    c.timer   = 0.3f;
                } break;

                case 1:
                {
                    c.state   = 2;
                    c.timer   = 0.3f;
                } break;
            }

            // progress
            c.timer = (float) (c.timer - dt);
        }
    }

    /**
     * The handler gets message 0 when a phase 3 or 4 countdown expires.
     */
    public final void setUiHandler(Handler _handler)
    {
        this.uiHandler = _handler;
    }

    /**
     * Maps a touch to world coordinates and drives dragging: down picks a body near the finger and
     * attaches a mouse joint, move updates the joint target, and up resets the body and removes
     * the joint. Second-finger events spin a held body in edit mode. Every action returns true.
     */
    public final boolean onTouchEvent(MotionEvent e)
    {
        // translate to world coords
        float x = (e.getX() / screenWidth) * 8.456f;
        // y is flipped and scaled so the screen bottom is world 0 and the top is 4.914; with
        // height 480, a touch at y 120 gives (480 - 120) / 480 × 4.914 ≈ 3.686.
        float y = e.getY();
        y=screenHeight-y;
        y = (y / screenHeight) * 4.914f;

        // current touch point
        Vec2 mp = new Vec2();
        mp.x = x;
        mp.y = y;

        // getAction() is compared unmasked, which the second-pointer cases below depend on.
        switch (e.getAction())
        {
            // touch
            case MotionEvent.ACTION_DOWN:
            {
                // get bodies under the pointer
                Vec2 delta = new Vec2(0.3f, 0.3f);
                // Queries a 0.6 by 0.6 world-unit box centred on the touch.
                AABB aabb = new AABB(mp.sub(delta), mp.add(delta));
                // Returns shapes whose bounds overlap the query box; the loop below then filters
                // them.
                final Shape[] hits = physicsWorld.query(aabb);

                // selected body
                PhysicsBody selected = null;

                // loop through all hits
                for (Shape f : hits)
                {
                    // Takes the first hit that has a LevelObject, passes isStatic(), is movable or
                    // edit mode is on, and only in phase 0. Bodies without a LevelObject are skipped.
                    final PhysicsBody b = f.getBody();
                    final LevelObject lo = (LevelObject)b.getUserData();
                    if (lo == null) continue;
                    if (b.isStatic())
                    {
                        // can we move objects or is this movable?
                        if (editMode || lo.movable)
                        {
                            // only during first phase
                            if (phase == 0)
                            {
                                selected = f.body;
                                break;
                            }
                        }
                    }
                }

                // intersection?
                if (selected != null)
                {
                    // keep selected body as instance reference
                    grabbedBody = selected;

                    // wake up
                    grabbedBody.setMassFromShapes();

                    // Density is set to 1 on the held body's first shape; resetBody puts the
                    // record's density back on release.
                    grabbedBody.getShapeList().density            = 1;

                    // mouse joint def
                    MouseJointDef mjd = new MouseJointDef();
                    // The ground body is on one end and the picked body on the other, with the
                    // target starting at the touch point.
                    mjd.body1 = physicsWorld.getGroundBody();
                    mjd.body2 = selected;
                    mjd.target.set(mp);
                    // The force limit scales with the mass that setMassFromShapes just computed; a
                    // mass of 0.4 allows 40.
                    mjd.maxForce = 100 * selected.mass;

                    // joint and hold reference
                    mouseJoint = physicsWorld.createJoint(mjd);

                    // Wakes the body so the joint moves it at once.
                    selected.wakeUp();
                }
            } break;

            // lift finger
            case MotionEvent.ACTION_UP:
            {
                // An up with no joint, such as a touch that picked nothing, does nothing.
                if (mouseJoint != null)
                {
                    // in edit mode, toggle whether a wall is movable
                    if (editMode && ((LevelObject)grabbedBody.getUserData()).type == 1 ||
                            editMode && ((LevelObject)grabbedBody.getUserData()).type == 2 ||
                            editMode && ((LevelObject)grabbedBody.getUserData()).type == 3) ((LevelObject)grabbedBody.getUserData()).movable = !((LevelObject)grabbedBody.getUserData()).movable;

                    // reset the released body
                    resetBody(grabbedBody);
                    // resetBody runs before the reference is dropped, so the released object comes
                    // to rest where it is.
                    grabbedBody = null;

                    // delete the joint
                    physicsWorld.destroyJoint(mouseJoint);
                    // The reference is cleared after the joint is destroyed so later MOVE events
                    // stop targeting it.
                    mouseJoint = null;
                }
            } break;

            // finger dragged
            case MotionEvent.ACTION_MOVE:
            {
                // The joint pulls the body toward each new touch point, limited by maxForce.
                if (mouseJoint != null) mouseJoint.setTarget(mp);
            } break;

            // getAction() is compared without masking, so only the second pointer matches; a third
            // pointer does not.
            case MotionEvent.ACTION_POINTER_2_DOWN:
            {
                // Spins the held body while the second finger stays down; the matching up below
                // stops it.
                if (grabbedBody != null && editMode) grabbedBody.setAngularVelocity(1.2f);
            } break;

            case MotionEvent.ACTION_POINTER_2_UP:
            {
                // Also stops the held body's linear motion; the joint stays attached.
                if (grabbedBody != null && editMode)
                {
                    grabbedBody.setAngularVelocity(0.0f);
                    grabbedBody.setAngularVelocity(0.0f);
                    grabbedBody.setLinearVelocity(new Vec2(0.0f, 0.0f));
                }
            } break;
        }

        // Every action is consumed, including ones not handled above.
        return true;
    }

    /**
     * The reset happens in the next frame that advances time, through resetCowsIfRequested.
     */
    public final void requestReset()
    {
        resetRequested = true;
    }

    /**
     * Static, so it stops or allows whichever renderer's loop is running.
     */
    public static void setRunning(final boolean running)
    {
        GameRenderer.running = running;
    }

    /**
     * The sound plays immediately; the launch itself waits for a frame in phase 0.
     */
    public final void requestLaunch()
    {
        // go!
        launchRequested = true;

        // play sound after requested
        if (soundEnabled) soundPool.play(plopSoundId, 1, 1, 1, 0, 1f);
    }

    /**
     * True from playTargetCollision until requestReset or restartLevel returns phase to 0.
     */
    public final boolean isResultShown()
    {
        return phase == 3;
    }

    public final void restartLevel()
    {
        phase       = 0;
        // The next frame's reload empties the world and queues the level again; with phase already
        // 0, that frame's update turns the records into bodies.
        reloadLevel = true;
    }

    private static float worldToScreenY(final float y)
    {
        // Flips the axis: screenHeight × (1 - y / 4.914). With height 480, y 0 maps to 480 at the
        // bottom, y 4.914 to 0 and y 2.457 to 240.
        return screenHeight  + ((y / -4.914f) * screenHeight);
    }

    /**
     * Particles carry no angle, so no canvas rotation is needed.
     */
    private static void drawParticles(final Canvas canvas)
    {
        // draw all particles
        for (Object o : particles)
        {
            // set draw bounds
            Particle p = (Particle)o;
            // Half-size is 0.05 + size, with size in [-0.05, 0.05) from jitter, so each particle
            // spans from 0 up to just under 0.1 world units each way.
            particleDrawable.setBounds((int) worldToScreenX(p.x-0.05f-p.size), (int) worldToScreenY(p.y+0.05f+p.size), (int) worldToScreenX(p.x+0.05f+p.size), (int) worldToScreenY(p.y-0.05f-p.size));

            // draw
            particleDrawable.draw(canvas);
        }
    }


    /**
     * Queues a 0.6 by 0.6 collectable at (3, 3), not movable; it becomes a body on the next phase
     * 0 or 1 frame.
     */
    public static void addDefaultCollectable()
    {
        addCollectable(3f, 3f, 0.3f, 0.3f, 0f, false);
    }

    /**
     * Queues a 2 by 2 cow at (2.5, 2.5), not movable.
     */
    public static void addDefaultCow()
    {
        addCow(2.5f, 2.5f, 1f, 1f, 0f, false);
    }

    /**
     * Cows get restitution 0 and, as sensors, let balls pass through.
     */
    private static void addCow(float x, float y, float w, float h, float angle, boolean mutable)
    {
        LevelObject lo          = new LevelObject();
        lo.x              = x;
        lo.y              = y;
        lo.angle              = angle;
        lo.density              = 1;
        lo.restitution              = 0;
        lo.halfWidth             = w;
        lo.halfHeight             = h;
        lo.state              = 0;
        lo.active           = true;
        lo.type             = 4;
        lo.state           = 0;
        lo.movable          = mutable;
        pendingObjects.add(lo);
    }


    /**
     * Draws each entrance as three copies of one sprite about the body centre: full size turning
     * with spinAngle, two thirds turning the other way, one third turning with it again. The
     * body's own angle is not used. In phase 0 movable entrances also get a pulsing halo.
     */
    private void drawPortalEntrances(final Canvas canvas)
    {

        // draw bodies
        for (Object o : portalEntrances)
        {
            Vec2 pos = ((PhysicsBody)o).getPosition();

            // rotate
            canvas.save();
            // Rotates about the body centre in screen space; save and restore keep the rotation
            // from reaching later draws.
            canvas.rotate(spinAngle, worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            LevelObject lo = ((LevelObject)((PhysicsBody)o).getUserData());
            entranceDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
            entranceDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();

            // rotate
            canvas.save();
            canvas.rotate(-spinAngle, worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            lo = ((LevelObject)((PhysicsBody) o).getUserData());
            // halfWidth * 2 / 3 is float arithmetic, so 0.3 gives 0.2.
            entranceDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth * 2 / 3)), (int) worldToScreenY(pos.y + lo.halfHeight * 2 / 3), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth * 2 / 3)), (int) worldToScreenY(pos.y - lo.halfHeight * 2 / 3));
            entranceDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();
            // rotate
            canvas.save();
            canvas.rotate(spinAngle, worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            lo = ((LevelObject)((PhysicsBody) o).getUserData());
            entranceDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth*1/3)), (int) worldToScreenY(pos.y + lo.halfHeight*1/3), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth*1/3)), (int) worldToScreenY(pos.y - lo.halfHeight*1/3));
            entranceDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();

            // if we're placing objects draw a halo around mutable objects
            if (phase == 0)
            {
                // draw halo!
                if (lo.movable)
                {
                    // set draw bounds
                    glowDrawable.setAlpha(200);
                    // The halo half-size grows with the gauge by up to 0.1 world units, and it
                    // uses halfWidth on both axes.
                    glowDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y + lo.halfWidth + pulsePhase * 0.1f),
                            (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y - lo.halfWidth - pulsePhase * 0.1f));

                    // draw!
                    glowDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Destroys only collectable bodies; records still queued in pendingObjects are untouched.
     */
    public static void clearCollectables()
    {
        for (Object o : collectables) physicsWorld.destroyBody((PhysicsBody)o);
        collectables.clear();
    }

    /**
     * Queues a target record of type 5 with restitution 1.
     */
    private static void addTarget(float x, float y, float w, float h, float angle, boolean mutable)
    {
        LevelObject lo = new LevelObject();
        lo.x = x;
        lo.y = y;
        lo.angle = angle;
        lo.density = 1;
        lo.restitution = 1;
        lo.halfWidth = w;
        lo.halfHeight = h;
        lo.state = 0;
        lo.active = true;
        lo.type = 5;
        lo.movable = mutable;

        pendingObjects.add(lo);
    }

    /**
     * Same three-ring drawing as the entrances with directions reversed: the full and one-third
     * rings turn against spinAngle, the middle ring with it.
     */
    private void drawPortalExits(final Canvas canvas)
    {

        // draw bodies
        for (Object o : portalExits)
        {
            Vec2 pos = ((PhysicsBody) o).getPosition();

            // rotate
            canvas.save();
            canvas.rotate(-spinAngle, worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            LevelObject lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            exitDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
            exitDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();
            // rotate
            canvas.save();
            canvas.rotate(+spinAngle, worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            exitDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth * 2 / 3)), (int) worldToScreenY(pos.y + lo.halfHeight * 2 / 3), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth * 2 / 3)), (int) worldToScreenY(pos.y - lo.halfHeight * 2 / 3));
            exitDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();
            // rotate
            canvas.save();
            canvas.rotate(-spinAngle, worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            exitDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth * 1 / 3)), (int) worldToScreenY(pos.y + lo.halfHeight * 1 / 3), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth * 1 / 3)), (int) worldToScreenY(pos.y - lo.halfHeight * 1 / 3));
            exitDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();

            // if we're placing objects draw a halo around mutable objects
            if (phase == 0)
            {
                // draw halo!
                if (lo.movable)
                {
                    // set draw bounds
                    glowDrawable.setAlpha(200);
                    glowDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y + lo.halfWidth + pulsePhase * 0.1f),
                            (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y - lo.halfWidth - pulsePhase * 0.1f));

                    // draw!
                    glowDrawable.draw(canvas);
                }
            }
        }
    }


    /**
     * Queues a 1.5 by 1.5 target at (2.5, 2.5), not movable.
     */
    public static void addDefaultTarget()
    {
        addTarget(2.5f, 2.5f, 0.75f, 0.75f, 0f, false);
    }

    /**
     * Highest restitution of the wall kinds: 1.5, against 0.85 and 0 for the other two.
     */
    private static void addBouncyWall(float x, float y, float w, float h, float angle, boolean mutable)
    {
        LevelObject lo      = new LevelObject();
        lo.x              = x;
        lo.y              = y;
        lo.angle              = angle;
        lo.density                = 1;
        lo.restitution              = 1.5f;
        lo.halfWidth                = w;
        lo.halfHeight                = h;
        lo.state              = 0;
        lo.active              = true;
        lo.type             = 1;
        lo.movable             = mutable;
        pendingObjects.add(lo);
    }

    public static void addDefaultBouncyWall()
    {
        // Queues a 1 by 0.4 bouncy wall at (2.5, 2.5), not movable.
        addBouncyWall(2.5f, 2.5f, 0.5f, 0.2f, 0f, false);
    }


    private static void addHalfBouncyWall(float x, float y, float w, float h, float angle, boolean mutable)
    {
        LevelObject lo      = new LevelObject();
        lo.x                = x;
        lo.y                = y;
        lo.angle              = angle;
        lo.density           = 1;
        lo.restitution             = 0.85f;
        lo.halfWidth                = w;
        lo.halfHeight                = h;
        lo.state              = 0;
        lo.active              = true;
        lo.type             = 2;
        lo.movable             = mutable;
        pendingObjects.add(lo);
    }

    public static void addDefaultHalfBouncyWall()
    {
        // Queues a 1 by 0.4 half-bouncy wall at (2.5, 2.5), not movable.
        addHalfBouncyWall(2.5f, 2.5f, 0.5f, 0.20f, 0f, false);
    }

    private static void addNoBouncyWall(float x, float y, float w, float h, float angle, boolean mutable)
    {
        LevelObject lo      = new LevelObject();
        lo.x                = x;
        lo.y                = y;
        lo.angle              = angle;
        lo.density                  = 1;
        lo.restitution                = 0;
        lo.halfWidth                 = w;
        lo.halfHeight                 = h;
        lo.state                 = 0;
        lo.active                 = true;
        lo.type                 = 3;
        lo.movable                 = mutable;
        pendingObjects.add(lo);
    }

    /**
     * Animates every cow from one shared timer. When it runs out each cow steps 3 to 2, 2 to 1, 1
     * to 0 or 0 to 1; the step 0 to 1 restarts the timer at 0.3 s and every other step at 2 s.
     * After a launch that gives state 3 for 0.3 s, 2 for 2 s, 1 for 2 s, then 0 for 2 s and 1 for
     * 0.3 s, repeating.
     */
    private static void updateCows(final double dt)
    {
        // swap cow expression regularly
        if (cowTimer <= 0)
        {
            // With cows in different states, the timer keeps the value set for the last cow in the
            // list.
            for (Object cow : cows)
            {
                LevelObject lo = (LevelObject)((PhysicsBody)cow).getUserData();
                // State 3 is entered only through launchCows.
                switch (lo.state)
                {
                    case 0:
                    {
                        lo.state   = 1;
                        cowTimer = 0.3f;
                    } break;

                    case 1:
                    {
                        lo.state    = 0;
                        cowTimer = 2.0f;
                    } break;

                    case 2:
                    {
                        lo.state   = 1;
                        cowTimer = 2.0f;
                    } break;

                    case 3:
                    {
                        lo.state   = 2;
                        cowTimer = 2.0f;
                    } break;
                }
            }
        }

        // decrease timers
        cowTimer -= dt;
    }

    public static void addDefaultNoBouncyWall()
    {
        // Queues a 1 by 0.4 no-bounce wall at (2.5, 2.5), not movable.
        addNoBouncyWall(2.5f, 2.5f, 0.5f, 0.2f, 0f, false);
    }

    /**
     * Draws each bouncy wall rotated by its body angle, then a halo around movable ones while in
     * phase 0.
     */
    private void drawBouncyWalls(final Canvas canvas)
    {

        // draw bodies
        for (Object o : bouncyWalls)
        {
            Vec2 pos = ((PhysicsBody) o).getPosition();

            // rotate
            canvas.save();
            // Radians become degrees with the sign flipped for the downward screen y: an angle of
            // π/2 gives -90.
            canvas.rotate((float) (-(((PhysicsBody) o).getAngle() * 180) / Math.PI), worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            LevelObject lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            bouncyWallDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
            bouncyWallDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();

            // if we're placing objects draw a halo around mutable objects
            if (phase == 0)
            {
                // draw halo!
                if (lo.movable)
                {
                    // set draw bounds
                    glowDrawable.setAlpha(200);
                    glowDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y + lo.halfWidth + pulsePhase * 0.1f),
                            (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y - lo.halfWidth - pulsePhase * 0.1f));

                    // draw!
                    glowDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Draws each no-bounce wall rotated by its body angle, then a halo around movable ones while
     * in phase 0.
     */
    private void drawNoBouncyWalls(final Canvas canvas)
    {

        // draw bodies
        for (Object o : noBouncyWalls)
        {
            Vec2 pos = ((PhysicsBody) o).getPosition();

            // rotate
            canvas.save();
            canvas.rotate((float) (-(((PhysicsBody) o).getAngle() * 180) / Math.PI), worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            LevelObject lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            noBouncyWallDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
            noBouncyWallDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();

            // if we're placing objects draw a halo around mutable objects
            if (phase == 0)
            {
                // draw halo!
                if (lo.movable)
                {
                    // set draw bounds
                    glowDrawable.setAlpha(200);
                    glowDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y + lo.halfWidth + pulsePhase * 0.1f),
                            (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y - lo.halfWidth - pulsePhase * 0.1f));

                    // draw!
                    glowDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Destroys only cow bodies; records still queued in pendingObjects are untouched.
     */
    public static void clearCows()
    {
        for (Object o : cows) physicsWorld.destroyBody((PhysicsBody)o);
        cows.clear();
    }

    /**
     * Draws the body then the eyes for each cow: states 0 to 2 use the normal body and 3 the hit
     * body, and the eyes are happy, squint, angry or plop for states 0 to 3. A state outside 0 to
     * 3 draws nothing.
     */
    private static void drawCows(final Canvas canvas)
    {

        // draw bodies
        for (Object o : cows)
        {
            Vec2 pos = ((PhysicsBody) o).getPosition();

            // rotate
            canvas.save();
            canvas.rotate((float) (-(((PhysicsBody) o).getAngle() * 180) / Math.PI), worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw body
            LevelObject lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            switch (lo.state)
            {
                case 0:       // fall-through
                case 1:       // fall-through
                case 2:
                {
                    cowBodyDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                    cowBodyDrawable.draw(canvas);
                } break;

                case 3:
                {
                    cowBodyHitDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                    cowBodyHitDrawable.draw(canvas);
                } break;
            }

            // draw face
            switch (lo.state)
            {
                case 0:
                {
                    cowEyesHappyDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                    cowEyesHappyDrawable.draw(canvas);
                } break;

                case 1:
                {
                    cowEyesSquintDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                    cowEyesSquintDrawable.draw(canvas);
                } break;

                case 2:
                {
                    cowEyesAngryDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                    cowEyesAngryDrawable.draw(canvas);
                } break;

                case 3:
                {
                    cowEyesPlopDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                    cowEyesPlopDrawable.draw(canvas);
                } break;
            }

            // restore transformation matrix
            canvas.restore();
        }
    }

    /**
     * Destroys only target bodies; records still queued in pendingObjects are untouched.
     */
    public static void clearTargets()
    {
        for (Object o : targets) physicsWorld.destroyBody((PhysicsBody)o);
        targets.clear();
    }

    /**
     * Draws each target swinging about its centre, swapped for the hit image while phase is 3,
     * plus two counter-rotating sparkles while sparkleTimer is above zero.
     */
    private void drawTargets(final Canvas canvas)
    {

        // draw bodies
        for (Object o : targets)
        {
            Vec2 pos = ((PhysicsBody) o).getPosition();

            // rotate
            canvas.save();
            // The swing is ±35 degrees from the wall clock; 0.0035 rad per ms gives a period of
            // about 1.8 s, the same clock the collectable bob uses.
            canvas.rotate((float) Math.sin(System.currentTimeMillis() * 0.0035) * 35, worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            LevelObject lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            // Every target shows the hit image during phase 3, not only one that was touched.
            if (phase != 3) {
                targetDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                targetDrawable.draw(canvas);
            } else
            {
                targetHitDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
                targetHitDrawable.draw(canvas);
            }

            // restore transformation matrix
            canvas.restore();

            if (sparkleTimer > 0)
            {
                // draw first sparkle
                canvas.save();
                // Rotation runs from 180 degrees down to 0 as sparkleTimer falls from 1 to 0; the
                // second sparkle mirrors it.
                canvas.rotate((float)sparkleTimer * 180, worldToScreenX(pos.x), worldToScreenY(pos.y));

                // draw
                sparkleDrawable.setBounds((int)(worldToScreenX(pos.x)-worldToScreenX(lo.halfWidth*1.25f)), (int) worldToScreenY(pos.y + lo.halfHeight*1.25f), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth*1.25f)), (int) worldToScreenY(pos.y - lo.halfHeight*1.25f));
                sparkleDrawable.draw(canvas);

                // restore transformation matrix
                canvas.restore();

                // draw second sparkle
                canvas.save();
                canvas.rotate(-((float)sparkleTimer * 180), worldToScreenX(pos.x), worldToScreenY(pos.y));

                // draw
                sparkleDrawable.setAlpha((int)sparkleAlpha);
                // Sparkles are drawn at 1.25 times the target's half-size.
                sparkleDrawable.setBounds((int)(worldToScreenX(pos.x)-worldToScreenX(lo.halfWidth*1.25f)), (int) worldToScreenY(pos.y + lo.halfHeight*1.25f), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth*1.25f)), (int) worldToScreenY(pos.y - lo.halfHeight*1.25f));
                sparkleDrawable.draw(canvas);

                // restore transformation matrix
                canvas.restore();
            }
        }
    }

    /**
     * Draws each half-bouncy wall rotated by its body angle, then a halo around movable ones while
     * in phase 0.
     */
    private void drawHalfBouncyWalls(final Canvas canvas)
    {

        // draw bodies
        for (Object o : halfBouncyWalls)
        {
            Vec2 pos = ((PhysicsBody) o).getPosition();

            // rotate
            canvas.save();
            canvas.rotate((float) (-(((PhysicsBody) o).getAngle() * 180) / Math.PI), worldToScreenX(pos.x), worldToScreenY(pos.y));

            // draw
            LevelObject lo = ((LevelObject) ((PhysicsBody) o).getUserData());
            halfBouncyWallDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y + lo.halfHeight), (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth)), (int) worldToScreenY(pos.y - lo.halfHeight));
            halfBouncyWallDrawable.draw(canvas);

            // restore transformation matrix
            canvas.restore();

            // if we're placing objects draw a halo around mutable objects
            if (phase == 0)
            {
                // draw halo!
                if (lo.movable)
                {
                    // set draw bounds
                    glowDrawable.setAlpha(200);
                    glowDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y + lo.halfWidth + pulsePhase * 0.1f),
                            (int) (worldToScreenX(pos.x) + worldToScreenX(lo.halfWidth + pulsePhase * 0.1f)),
                            (int) worldToScreenY(pos.y - lo.halfWidth - pulsePhase * 0.1f));

                    // draw!
                    glowDrawable.draw(canvas);
                }
            }
        }
    }

    /**
     * Draws each collectable in the world while it is active or its timer is still running, then a
     * copy in the top bar at slot i. One drawable serves both uses, so its alpha is set back to
     * 255 before each world draw.
     */
    private void drawCollectables(final Canvas canvas)
    {
        // position index in the top bar
        int i = 1;

        // draw bodies
        for (Object o : collectables)
        {
            // get collectable data
            LevelObject c = (LevelObject)((PhysicsBody) o).getUserData();

            // draw collectable in the world while visible
            if (c.timer > 0 || c.active)
            {
                // get physical position
                collectableDrawable.setAlpha(255);
                Vec2 pos = ((PhysicsBody) o).getPosition();

                // rotate
                canvas.save();
                canvas.rotate((float) (-(((PhysicsBody) o).getAngle() * 180) / Math.PI), worldToScreenX(pos.x), worldToScreenY(pos.y));
                // A state outside 0 to 2 draws nothing in the world but still gets a top-bar copy.
                switch (c.state)
                {
                    case 0:
                    {
                        // draw
                        collectableDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(c.halfWidth)), (int) worldToScreenY(pos.y + c.halfHeight + bobOffset), (int) (worldToScreenX(pos.x) + worldToScreenX(c.halfWidth)), (int) worldToScreenY(pos.y - c.halfHeight + bobOffset));
                        collectableDrawable.draw(canvas);
                    } break;

                    case 1:
                    {
                        // draw
                        collectableBouncedDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(c.halfWidth)), (int) worldToScreenY(pos.y + c.halfHeight + bobOffset), (int) (worldToScreenX(pos.x) + worldToScreenX(c.halfWidth)), (int) worldToScreenY(pos.y - c.halfHeight + bobOffset));
                        collectableBouncedDrawable.draw(canvas);
                    } break;

                    // The final state is drawn 0.2 world units larger on each side.
                    case 2:
                    {
                        // draw
                        collectableHalfDrawable.setBounds((int) (worldToScreenX(pos.x) - worldToScreenX(c.halfWidth+0.2f)), (int) worldToScreenY(pos.y + c.halfHeight + 0.2f + bobOffset), (int) (worldToScreenX(pos.x) + worldToScreenX(c.halfWidth+0.2f)), (int) worldToScreenY(pos.y - c.halfHeight - 0.2f + bobOffset));
                        collectableHalfDrawable.draw(canvas);
                    } break;
                }

                // restore transformation matrix
                canvas.restore();
            }

            // draw collectables on top
            if (c.active)
            {
                // Faint while uncollected, opaque once active has been cleared.
                collectableDrawable.setAlpha(100);
            } else
            {
                collectableDrawable.setAlpha(255);
            }
            // The slot centre x is 0.6·i + halfWidth/2·i: for halfWidth 0.3, slot 1 sits at 0.75
            // and slot 2 at 1.5. The row is centred at world y 0.6.
            collectableDrawable.setBounds((int)(worldToScreenX((0.6f*i) + (c.halfWidth / 2 *i)) - worldToScreenX(c.halfWidth)), (int) worldToScreenY(c.halfHeight + 0.6f), (int) (worldToScreenX((0.6f*i) + (c.halfWidth / 2 *i)) + worldToScreenX(c.halfWidth)), (int) worldToScreenY(0.6f - c.halfHeight));
            collectableDrawable.draw(canvas);

            // keep track of what we have drawn
            i++;
        }
    }

    /**
     * This class only ever sets the flag to true, so once called, edit mode stays on.
     */
    public static void enableEditing()
    {
        editMode = true;
    }

    /**
     * A ball hit the target: the result shows, the countdown to saving the stars starts over and
     * the sparkle starts opaque.
     */
    public final void playTargetCollision()
    {
        // Takes effect from any phase, including while balls are still in flight; phase 3 stops
        // physics stepping.
        phase = 3;
        countdown = 1.25;
        sparkleAlpha = 255;
    }

    /**
     * Starts the targets' sparkle for one second.
     */
    public static void startSparkle()
    {
        sparkleTimer = 1.0;
    }

    /**
     * Returns the rating saveLevelStars would store for the current collectable states: 4 when all
     * are counted, 3 above 0.59, 2 above 0.29, otherwise 1. With no collectables the ratio is NaN
     * and 1 is returned.
     */
    public static int computeStars()
    {
        // compute stars collected
        final float collectableCount = collectables.size();
        float stars = 0;
        // Same count as saveLevelStars: a collectable counts once its state has left 0.
        for (Object o : collectables) stars = ((LevelObject)((PhysicsBody)o).getUserData()).state != 0 ? stars + 1.0f : stars;

        // compute ratio
        final float lockType = stars / collectableCount;

        // return lock state
        if (lockType == 1.0f) return 4;
        if (lockType > 0.59f) return 3;
        if (lockType > 0.29f) return 2;
        return 1;
    }

    /**
     * Does nothing until loadResources has enabled sound.
     */
    public static void playEggCrackSound()
    {
        if (soundEnabled) soundPool.play(eggCrackSoundId, 1, 1, 1, 0, 1);
    }

    public static void playTeleportSound()
    {
        if (soundEnabled) soundPool.play(teleportSoundId, 1, 1, 1, 0, 1);
    }

    public static void playHitSound()
    {
        if (soundEnabled) soundPool.play(hitSoundId, 1, 1, 1, 0, 1);
    }
}
