/*
 * Drives a Robocode robot that aims by matching the enemy's recent movement pattern and dodges
 * enemy bullets it infers from drops in the enemy's energy. Each scan goes first to patternGun,
 * which logs the enemy's lateral velocity as characters and replays what followed the longest
 * earlier match to choose a firing angle. It then goes to movement, which logs a MovementWave when
 * energy falls by more than 0 and at most 3, steers toward a destination, and in chooseLocation
 * picks the next dodge point from that wave's predicted bullet spots. Hits taken fill
 * learningAngle, whose offsets shape the predicted spots of later waves. Many fields are static,
 * so learned offsets and hit counts carry over between rounds of one battle.
 */
package cw.megas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class GhostShell extends AdvancedRobot {
	/**
	 * Enemy bullet waves still in flight. logMovementWave adds them, and they are removed once
	 * their radius plus one tick of travel passes this robot's position.
	 */
	ArrayList<MovementWave> moveWaves = new ArrayList<MovementWave>();
	/**
	 * Enemy energy from the previous scan. A drop between it and the new reading is taken as a
	 * shot.
	 */
	double enemyEnergy = 100.0;
	/**
	 * Wave last picked by getClosestSurfableWave. It stays set when a later call finds no wave
	 * that qualifies.
	 */
	MovementWave surfWave = null;
	/**
	 * Sign applied to ahead distances. At -1 it also flips the heading used for wall smoothing.
	 */
	int moveDirection = 1;
	/**
	 * Point that doMovement drives toward. It is replaced by precisePredictionDestionation once a
	 * wave has passed.
	 */
	static Point2D.Double nextDestination;
	static Point2D.Double lastPosition;
	static Point2D.Double myPos;
	/**
	 * Dodge point that chooseLocation draws at random from the two dodge locations. doMovement
	 * reads it on a later scan.
	 */
	static Point2D.Double precisePredictionDestionation;
	/**
	 * This robot's 36 by 36 body box, rebuilt at the start of doMovement. chooseLocation tests
	 * predicted points against it, so doMovement must run first.
	 */
	Rectangle2D.Double myPosRect;
	Point2D.Double dodgePredictBullet1Location;
	Point2D.Double dodgePredictBullet2Location;
	Point2D.Double maxEscapeAngle1;
	Point2D.Double maxExcapeAngle2;
	/**
	 * Offsets learned from hits taken. onHitByBullet writes slots 1 to 3, and a slot stays 0 until
	 * it is written, which paintMovement reads as not yet learned.
	 */
	static double[] learningAngle = new double[12];
	double counter = 0;
	static final boolean PAINT_GUN = true;
	/**
	 * Virtual-bullet hit counts for head-on, linear and pattern aim, raised in paintGun. Head-on
	 * starts at 1, so it is the first best gun.
	 */
	static double hotBulletHitCount = 1.00;
	static double latBulletHitCount = 0.00;
	static double patternBulletHitCount = 0.00;
	/**
	 * Holds the values the three static counts had when this robot object was built.
	 */
	double[] gunHitCounts = { hotBulletHitCount, latBulletHitCount, patternBulletHitCount };
	double gunTurnAngle;
	String selectingBestGun;
	static double bestGun;
	/**
	 * Power used for every shot. At 2.0 a bullet travels 20 - 3 * 2 = 14 units per tick, which is
	 * the value of both bVel and BULLETVEL.
	 */
	static double bulletPower = 2.00;
	/**
	 * Lateral-velocity log for powerGunRadar, with the newest entry at index 0.
	 */
	static StringBuffer enemyLog = new StringBuffer("000000000000000000000000000000");
	static final double bPow = bulletPower;
	static final double bVel = 20 - 3 * bPow;
	static final int patDep = 30;
	/**
	 * Lateral-velocity log for patternGun: one char per scan, newest first. Nothing in this class
	 * shortens it.
	 */
	static String eLog = "00000000000000000000000000888888";
	/**
	 * Working bearing for patternGun. It starts as the relative bearing, becomes the absolute
	 * bearing, and ends as the aim after replay.
	 */
	static double absB;
	static final double BULLETVEL = 20.0 - 3.0 * bulletPower;
	static final int PATTERN_DEPTH = 30;
	/**
	 * One of this robot's own shots. It is tracked so checkFiringWaves can learn, per
	 * lateral-velocity segment, the angle that would have hit.
	 */
	public class GunWave {
		double speed;
		Point2D.Double origin;
		int velSeg;
		double absBearing;
		double startTime;
		double angle;
		double latVel;
		double learnAngle;
	}
	ArrayList<GunWave> gunWaves = new ArrayList<GunWave>();
	/**
	 * Learned aiming offsets indexed by 8 + lateral velocity segment. The segment is an int from
	 * -8 to 8, so indices run from 0 to 16.
	 */
	static double[] gunAngles = new double[17];

	/**
	 * Makes the gun and radar turn independently of the body and sets the colors and shared
	 * position points. It then loops without end, refreshing myPos and committing queued actions
	 * each turn.
	 */
	public void run() {
		enemyEnergy = 100.0;
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setBodyColor(new Color(0, 20, 100));
		setGunColor(Color.darkGray);
		setRadarColor(Color.black);
		setScanColor(Color.white);
		// All three statics start as one shared Point object at the start position.
		nextDestination = myPos = lastPosition = new Point2D.Double(getX(),getY());
		execute();
		while (true) {
			myPos = new Point2D.Double(getX(), getY());
			// Spins the radar whenever it has stopped, so the enemy is found again if the lock is
			// lost. Each scan then sets a finite radar turn in movement.
			if (getRadarTurnRemainingRadians() == 0.0) {
				setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
			}
			execute();
		}
	}

	/**
	 * The gun is handled before movement on each scan, and both read the same event.
	 */
	public void onScannedRobot(ScannedRobotEvent e) {
		patternGun(e);
		movement(e);
	}

	/**
	 * Aims by pattern matching. It prepends the enemy's current lateral velocity, rounded, as one
	 * char, then finds the longest prefix of the log that occurs again at least one flight time
	 * back. It then adds up the bearing steps that followed that earlier match to predict where
	 * the enemy will be when the bullet arrives.
	 */
	public void patternGun(ScannedRobotEvent e) {
		absB = e.getBearingRadians();
		int mLen = patDep;
		// The += inside the sine turns absB into the absolute bearing before the sine is taken.
		// Negative values wrap to high chars: -3 becomes char 65533, and the (byte) cast in the
		// replay reads it back as -3.
		eLog = String.valueOf((char) Math.round(e.getVelocity() * Math.sin(e.getHeadingRadians() - (absB += getHeadingRadians())))) + eLog;
		// i receives the flight time in ticks, distance / 14 truncated. At 420 units that is 30,
		// so the match must start at least 30 entries back.
		int i, indX;
		// shorten the match until the recent movement pattern is found again in the log
		while ((indX = eLog.indexOf(eLog.substring(0, mLen--), i = (int) (e.getDistance()/bVel))) < 0);
		// Walks back from the match, adding asin(lateral velocity / distance) per tick; i still
		// holds the flight-time tick count from the search above, so the loop runs that many
		// steps. A log still shorter than the flight time gives an empty match past its end, and
		// then the gun stays on the bearing.
		while (--i > 0 && indX < eLog.length())
			absB += Math.asin((byte) (eLog.charAt(indX--))/ e.getDistance());
			{
		// The aim and shot are issued once, after the replay. setFire does nothing while the gun
		// is still hot.
		setTurnGunRightRadians(Utils.normalRelativeAngle(absB - getGunHeadingRadians()));
		setFire(bulletPower);
			}
			
			}
	
	
	
	/**
	 * Variant of the pattern gun that keeps its log in enemyLog. It searches from index 1, so a
	 * match may start just one scan back, and replays from the match index down toward index 0.
	 */
	public void powerGunRadar(ScannedRobotEvent e) {
		int matchLenght = PATTERN_DEPTH;
		double absB;
		// Same lateral-velocity encoding as the pattern gun, but truncated by the char cast rather
		// than rounded, and inserted into a mutable buffer instead of building a new string.
		enemyLog.insert(0, (char) (Math.sin(e.getHeadingRadians() - (absB = e.getBearingRadians() + getHeadingRadians())) * e.getVelocity()));
		int index;
		while ((index = enemyLog.toString().indexOf(enemyLog.substring(0, matchLenght--), 1)) < 0);
		// matchLenght is reused as the lowest index the replay reaches. For a match at 50 and a
		// distance of 280, flight time is 280 / 14 = 20 ticks, so the stop is 30 and the loop adds
		// the 21 steps from index 50 down to 30. Math.max keeps the stop at 0 or above.
		matchLenght = index - (int) (e.getDistance() / BULLETVEL);
		do {
			// asin(lateral velocity / distance) approximates the bearing change that one tick of
			// sideways movement makes at this distance.
			absB += Math.asin((byte) enemyLog.codePointAt(index--) / e.getDistance());
		} while (index >= Math.max(0, matchLenght));
		setTurnGunRightRadians(Utils.normalRelativeAngle(absB - getGunHeadingRadians()));
		setFire(bulletPower);
	}
	
	/**
	 * Handles one scan's movement in order: a default sideways drive when no waves exist, the
	 * radar lock, wave logging from energy drops, painting, then doMovement and chooseLocation.
	 */
	public void movement(ScannedRobotEvent e) {
		double absoluteBearing = e.getBearingRadians() + getHeadingRadians();
		if (moveWaves.size() == 0) {
			// With no wave to dodge, top speed is random in [2, 7) and the robot drives 100 units
			// along a path set by the goal angle below.
			setMaxVelocity(Math.random() * 5 + 2);
			setAhead(100 * moveDirection);
			// Goal angle in degrees: the enemy bearing minus 90 puts the enemy to the side, and
			// moveDirection * 10 angles the path further. For a bearing of 0 and direction 1 this
			// gives -100, which wall smoothing then adjusts.
			double goalDirection = e.getBearing() - 90 - moveDirection * 10;
			setTurnRightRadians(getWallSmoothedTurn(Math.toRadians(goalDirection)));
		}
		// Turning the radar 1.9 times the gap to the enemy carries the sweep past it, so the next
		// sweep crosses the enemy again.
		setTurnRadarRightRadians(Utils.normalRelativeAngle(absoluteBearing - getRadarHeadingRadians()) * 1.9);
		double energyChange = enemyEnergy - e.getEnergy();
		// A drop above 0 and up to 3 fits a bullet's power range, so it is logged as a shot.
		// Larger drops and energy gains are not logged.
		if (energyChange > 0 && energyChange <= 3) {
			logMovementWave(e, energyChange);
		}
		// The reading is stored only after logging, so the next scan compares against it.
		enemyEnergy = e.getEnergy();
		paintMovement();
		doMovement(e);
		chooseLocation(e, myPos);
	}

	/**
	 * Alternative gun path. It paints, and when the gun is cool it logs a GunWave and fires. It
	 * then updates the waves with the enemy's current position, aims through chooseGun, and points
	 * the radar exactly at the enemy.
	 */
	public void gunRadar(ScannedRobotEvent e) {
		paintGun(e);
		double absBearing = e.getBearingRadians() + getHeadingRadians();

		if (getGunHeat() == 0.0) {
			logFiringWave(e);
			fire(bulletPower);
		}
		// The enemy's position is projected from this robot along the absolute bearing at the
		// scanned distance.
		checkFiringWaves(project(new Point2D.Double(getX(), getY()), e.getDistance(), absBearing));
		chooseGun(e);
		setTurnRadarRightRadians(Utils.normalRelativeAngle(absBearing - getRadarHeadingRadians()));
	}

	/**
	 * Records an enemy shot as a wave centred on the enemy, with speed taken from the energy drop;
	 * a drop of 2 gives 20 - 3 * 2 = 14 units per tick. Every predicted point is computed once
	 * here, at my current distance from the enemy, along angle plus an offset.
	 */
	public void logMovementWave(ScannedRobotEvent e, double energyChange) {
		double absBearing = e.getBearingRadians() + getHeadingRadians();
		MovementWave w = new MovementWave();
		w.origin = project(new Point2D.Double(getX(), getY()), e.getDistance(), absBearing);
		w.speed = 20 - 3 * energyChange;
		// Nothing else in this class changes distanceTraveled after this assignment.
		w.distanceTraveled = w.speed;
		w.startTime = getTime();
		// angle points from the enemy back to this robot: the absolute bearing turned by pi.
		w.angle = Utils.normalRelativeAngle(absBearing + Math.PI);
		// This robot's lateral speed over bullet speed, used as an angle offset in radians. Fully
		// sideways at 8 against a 14-speed bullet, it is about 0.57.
		w.latVel = (getVelocity() * Math.sin(getHeadingRadians() - w.angle)) / w.speed;
		// The head-on point is measured from the enemy along angle at my distance, so it lands on
		// my present position.
		w.hotPredictPoint = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e), w.angle);
		w.latPredictPoint1 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e), w.angle + w.latVel);
		w.latPredictPoint2 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e), w.angle - w.latVel);
		// Learned points sit on both sides of angle, using the offsets saved from past hits. An
		// offset that is still 0 gives the head-on point again.
		w.learnBullet1PredictPoint1 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle + learningAngle[1]);
		w.learnBullet1PredictPoint2 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle - learningAngle[1]);
		w.learnBullet2PredictPoint1 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle + learningAngle[2]);
		w.learnBullet2PredictPoint2 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle - learningAngle[2]);
		w.learnBullet3PredictPoint1 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle + learningAngle[3]);
		w.learnBullet3PredictPoint2 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle - learningAngle[3]);
		// Edge points use 8, the top robot speed, times the sine of my heading against angle,
		// divided by bullet speed. At full sideways and speed 14 that is about 0.57 radians each
		// way.
		w.maxExcapeAngle1 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle + 8 * Math.sin(getHeadingRadians() - w.angle) / w.speed);
		w.maxExcapeAngle2 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
				w.angle - 8 * Math.sin(getHeadingRadians() - w.angle) / w.speed);
		w.myLocation = new Point2D.Double(getX(), getY());
		w.enemyLocation = new Point2D.Double(retrieveX(e), retrieveY(e));
		moveWaves.add(w);
	}

	public double distanceFromTwoPoints(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public Point2D.Double midPointFromTwoPoints(double x1, double y1, double x2, double y2) {
		return new Point2D.Double((x1 + x2) / 2, (y1 + y2) / 2);
	}

	/**
	 * Drops waves that have passed, then returns among the rest the one with the smallest measure
	 * above one tick of travel. If none qualifies, surfWave keeps its earlier value.
	 */
	public MovementWave getClosestSurfableWave() {
		double closestDistance = 50000;
		for (int i = 0; i < moveWaves.size(); i++) {
			MovementWave w = moveWaves.get(i);
			// A wave whose radius plus one tick of travel has passed this bot can no longer hit it
			// and is dropped; the index steps back so the next wave is still looked at.
			if (new Point2D.Double(getX(), getY()).distance(w.origin) < (getTime() - w.startTime) * w.speed + w.speed) {
				moveWaves.remove(i--);
				continue;
			}
			// The measure is my distance from my firing-time position minus distanceTraveled. For
			// example, having moved 60 units with a 14-speed wave gives 46.
			double distance = myPos.distance(w.myLocation) - w.distanceTraveled;
			if (distance > w.speed && distance < closestDistance) {
				surfWave = w;
				closestDistance = distance;
			}
		}
		return surfWave;
	}

	/**
	 * Returns the point at the distance between (x, y) and (a, b), measured from (a, b) along
	 * bulletAngle in Robocode's heading convention. Rotating (0, d) by -bulletAngle gives (d sin
	 * bulletAngle, d cos bulletAngle), so angle 0 and d = 300 give (a, b + 300).
	 */
	public Point2D.Double bulletPredictDistanceDouble(double x, double y, double a, double b, double bulletAngle) {
		double xValue = 0;
		double yValue = distanceFromTwoPoints(x, y, a, b);
		double rotateAngle = -bulletAngle;
		double hotXValue = ((xValue * Math.cos(rotateAngle)) - (Math.sin(rotateAngle) * yValue));
		double hotYValue = ((xValue * Math.sin(rotateAngle)) + (Math.cos(rotateAngle) * yValue));
		return new Point2D.Double(a + hotXValue, b + hotYValue);
	}

	/**
	 * Walks the waves. For one that has passed, it adopts precisePredictionDestionation as
	 * nextDestination; for the others it steers toward nextDestination. With no waves, only the
	 * opening setAhead runs.
	 */
	public void doMovement(ScannedRobotEvent e) {
		// Default push of 100 units. The steering branch replaces it with the distance to the
		// destination.
		setAhead(100 * moveDirection);
		Graphics g = getGraphics();
		myPosRect = new Rectangle2D.Double(getX() - 18, getY() - 18, 36, 36);
		double distanceToNextDestination = myPos.distance(nextDestination);
		for (int x = 0; x < moveWaves.size(); x++) {
			MovementWave w = moveWaves.get(x);
			if (new Point2D.Double(getX(), getY()).distance(w.origin) < (getTime() - w.startTime) * w.speed + w.speed) {
				// A destination closer than 30 units to a wall is ignored, and the old one stays.
				Rectangle2D.Double battleField = new Rectangle2D.Double(30, 30, getBattleFieldWidth() - 60, getBattleFieldHeight() - 60);
				int i = 0;
				do {
					g.setColor(Color.red);
					Point2D.Double testPoint = precisePredictionDestionation;
					if (testPoint != null && battleField.contains(testPoint)) {
						nextDestination = testPoint;
						g.drawLine((int) myPos.x, (int) myPos.y, (int) nextDestination.x - 18, (int) nextDestination.y - 18);
					}
				} while (i++ < 2000);
				lastPosition = myPos;
			} else {
				// calcAngle gives the Robocode heading from myPos to nextDestination; subtracting
				// my heading gives the turn needed.
				double angle = calcAngle(nextDestination, myPos) - getHeadingRadians();
				double direction = 1;
				// A destination behind (negative cosine) is reached by turning pi less and driving
				// backwards. A target at 150 degrees becomes -30 after normalizing, driven in
				// reverse.
				if (Math.cos(angle) < 0) {
					angle += Math.PI;
					direction = -1;
				}
				g.setColor(Color.white);
				g.drawLine((int) myPos.x, (int) myPos.y, (int) nextDestination.x, (int) nextDestination.y);
				g.drawRect((int) nextDestination.x - 18, (int) nextDestination.y - 18, 36, 36);
				g.setColor(Color.green);
				g.drawRect((int) myPos.x - 18, (int) myPos.y - 18, 36, 36);
				setAhead(distanceToNextDestination * direction);
				setTurnRightRadians(angle = Utils.normalRelativeAngle(angle));
				// Speed is held at 0 while more than 1 radian of turn remains, so the robot turns
				// in place before moving off.
				setMaxVelocity(Math.abs(angle) > 1 ? 0 : 8);
			}
		}
	}

	/**
	 * For each wave, draws lines from the enemy's current position to two edge points. They use
	 * the same formula as logMovementWave, but with this robot's present heading.
	 */
	public void maxExcape(ScannedRobotEvent e) {
		for (int x = 0; x < moveWaves.size(); x++) {
			MovementWave w = moveWaves.get(x);
			Point2D.Double maxEscapeAngle1 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
					w.angle + 8 * Math.sin(getHeadingRadians() - w.angle) / w.speed);
			Point2D.Double maxExcapeAngle2 = bulletPredictDistanceDouble(getX(), getY(), retrieveX(e), retrieveY(e),
					w.angle - 8 * Math.sin(getHeadingRadians() - w.angle) / w.speed);
			Graphics g = getGraphics();
			g.setColor(Color.cyan);
			g.drawLine((int) maxEscapeAngle1.x, (int) maxEscapeAngle1.y, (int) retrieveX(e), (int) retrieveY(e));
			g.drawLine((int) maxExcapeAngle2.x, (int) maxExcapeAngle2.y, (int) retrieveX(e), (int) retrieveY(e));
		}
	}

	/**
	 * Each pass takes the closest surfable wave, drops it if it has passed, draws it, and builds a
	 * dodge point: the offset pair whose point lies farthest from my firing-time position chooses
	 * which two predicted points are halved toward that position. One of the two halves then
	 * becomes precisePredictionDestionation at random.
	 */
	public void chooseLocation(ScannedRobotEvent e, Point2D.Double myLocation) {
		Graphics g = getGraphics();
		// The counter only bounds the number of passes. Each pass calls getClosestSurfableWave
		// again, which can itself remove waves.
		for (int i = 0; i < moveWaves.size(); i++) {
			MovementWave w = getClosestSurfableWave();
			if (w == null)
				return;
				if (new Point2D.Double(getX(), getY()).distance(w.origin) < (getTime() - w.startTime) * w.speed + w.speed) {
					moveWaves.remove(w);
				}
				g.setColor(Color.white);
				g.fillRect((int)w.maxExcapeAngle1.x, (int)w.maxExcapeAngle1.y, 10, 10);
				g.fillRect((int)w.maxExcapeAngle2.x, (int)w.maxExcapeAngle2.y, 10, 10);
				g.setColor(Color.black);
				g.drawLine((int) w.maxExcapeAngle1.x, (int) w.maxExcapeAngle1.y, (int) w.myLocation.x, (int) w.myLocation.y);
				g.drawLine((int) w.maxExcapeAngle2.x, (int) w.maxExcapeAngle2.y, (int) w.myLocation.x, (int) w.myLocation.y);
				Point2D.Double maxEAngle1 = new Point2D.Double(w.maxExcapeAngle1.x, w.maxExcapeAngle1.y);
				Point2D.Double maxEAngle2 = new Point2D.Double(w.maxExcapeAngle2.x, w.maxExcapeAngle2.y);
				Point2D.Double latEAngle1 = new Point2D.Double(w.latPredictPoint1.x,w.latPredictPoint1.y);
				Point2D.Double latEAngle2 = new Point2D.Double(w.latPredictPoint2.x,w.latPredictPoint2.y);
				Point2D.Double learn1EAngle1 = new Point2D.Double(w.learnBullet1PredictPoint1.x, w.learnBullet1PredictPoint1.y);
				Point2D.Double learn1EAngle2 = new Point2D.Double(w.learnBullet1PredictPoint2.x, w.learnBullet1PredictPoint2.y);
				Point2D.Double learn2EAngle1 = new Point2D.Double(w.learnBullet2PredictPoint1.x, w.learnBullet2PredictPoint1.y);
				Point2D.Double learn2EAngle2 = new Point2D.Double(w.learnBullet2PredictPoint2.x, w.learnBullet2PredictPoint2.y);
				Point2D.Double learn3EAngle1 = new Point2D.Double(w.learnBullet3PredictPoint1.x, w.learnBullet3PredictPoint1.y);
				Point2D.Double learn3EAngle2 = new Point2D.Double(w.learnBullet3PredictPoint2.x, w.learnBullet3PredictPoint2.y);
				double distanceMyPosEAngle1 = distanceFromTwoPoints(w.myLocation.x, w.myLocation.y, maxEAngle1.x, maxEAngle1.y);
				double distanceMyPosEAngle2 = distanceFromTwoPoints(w.myLocation.x, w.myLocation.y, maxEAngle2.x, maxEAngle2.y);				
				double distanceMyPosEAngleLat1 = distanceFromTwoPoints(w.myLocation.x, w.myLocation.y, w.latPredictPoint1.x, w.latPredictPoint1.y);
				double distanceMyPosEAngleLat2 = distanceFromTwoPoints(w.myLocation.x, w.myLocation.y, w.latPredictPoint2.x, w.latPredictPoint2.y);
				double distanceMyPosEAngleLearn1Bullet1 = distanceFromTwoPoints(w.myLocation.x,w.myLocation.y, w.learnBullet1PredictPoint1.x, w.learnBullet1PredictPoint1.y);
				double distanceMyPosEAngleLearn1Bullet2 = distanceFromTwoPoints(w.myLocation.x,w.myLocation.y, w.learnBullet1PredictPoint2.x, w.learnBullet1PredictPoint2.y);
				double distanceMyPosEAngleLearn2Bullet1 = distanceFromTwoPoints(w.myLocation.x,w.myLocation.y, w.learnBullet2PredictPoint1.x, w.learnBullet2PredictPoint1.y);
				double distanceMyPosEAngleLearn2Bullet2 = distanceFromTwoPoints(w.myLocation.x,w.myLocation.y, w.learnBullet2PredictPoint2.x, w.learnBullet2PredictPoint2.y);
				double distanceMyPosEAngleLearn3Bullet1 = distanceFromTwoPoints(w.myLocation.x,w.myLocation.y, w.learnBullet3PredictPoint1.x, w.learnBullet3PredictPoint1.y);				
				double distanceMyPosEAngleLearn3Bullet2 = distanceFromTwoPoints(w.myLocation.x,w.myLocation.y, w.learnBullet3PredictPoint2.x, w.learnBullet3PredictPoint2.y);
				if (myPosRect.contains(w.hotPredictPoint) || myPosRect.contains(w.latPredictPoint1) || myPosRect.contains(w.latPredictPoint2) || myPosRect.contains(w.learnBullet1PredictPoint1) || myPosRect.contains(w.learnBullet1PredictPoint2) || myPosRect.contains(w.learnBullet2PredictPoint1) || myPosRect.contains(w.learnBullet2PredictPoint2) || myPosRect.contains(w.learnBullet3PredictPoint1) || myPosRect.contains(w.learnBullet3PredictPoint2))
					{
					out.println("danger");
					}
				// Ten distances from my firing-time position: the edge pair, the linear pair and
				// three learned pairs. After the ascending sort, index 9 holds the largest.
				double[] distances = {distanceMyPosEAngle1,distanceMyPosEAngle2,distanceMyPosEAngleLat1,distanceMyPosEAngleLat2,distanceMyPosEAngleLearn1Bullet1, distanceMyPosEAngleLearn1Bullet2, 
						distanceMyPosEAngleLearn2Bullet1, distanceMyPosEAngleLearn2Bullet2, distanceMyPosEAngleLearn3Bullet1, distanceMyPosEAngleLearn3Bullet2};
				Arrays.sort(distances);
				double largestDistance = distances[9];
				// The largest distance is traced back to its pair by equality. Farthest edge
				// points lead to the linear points; each learned pair uses its own points. When a
				// linear distance is largest, no branch runs and the previous dodge points stay.
				if (largestDistance == distanceMyPosEAngle1 || largestDistance == distanceMyPosEAngle2){
					// Each dodge point lies halfway between my firing-time position and a
					// predicted point: from (100, 100) toward (200, 160) it is (150, 130).
					dodgePredictBullet1Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, latEAngle1.x, latEAngle1.y);
					dodgePredictBullet2Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, latEAngle2.x, latEAngle2.y);
				}
				if (largestDistance == distanceMyPosEAngleLearn1Bullet1 || largestDistance == distanceMyPosEAngleLearn1Bullet2)
				{
					dodgePredictBullet1Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, learn1EAngle1.x, learn1EAngle1.y);
					dodgePredictBullet2Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, learn1EAngle2.x, learn1EAngle2.y);
				}
				if (largestDistance == distanceMyPosEAngleLearn2Bullet1 || largestDistance == distanceMyPosEAngleLearn2Bullet2)
				{
					dodgePredictBullet1Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, learn2EAngle1.x, learn2EAngle1.y);
					dodgePredictBullet2Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, learn2EAngle2.x, learn2EAngle2.y);
				}
				if (largestDistance == distanceMyPosEAngleLearn3Bullet1 || largestDistance == distanceMyPosEAngleLearn3Bullet2)
				{
					dodgePredictBullet1Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, learn3EAngle1.x, learn3EAngle1.y);
					dodgePredictBullet2Location = midPointFromTwoPoints(w.myLocation.x,w.myLocation.y, learn3EAngle2.x, learn3EAngle2.y);
				}
				g.drawOval((int)w.myLocation.x,(int) w.myLocation.y, 20, 20);
				g.drawOval((int)latEAngle1.x, (int)latEAngle1.y, 20,20);
				// The two mirrored dodge points are chosen with even odds.
				if (Math.random() > 0.5) {
					precisePredictionDestionation = new Point2D.Double(dodgePredictBullet1Location.x, dodgePredictBullet1Location.y);
				} else {
					precisePredictionDestionation = new Point2D.Double(dodgePredictBullet2Location.x, dodgePredictBullet2Location.y);
				}
			}
	}
/**
 * On each hit, for every stored wave, measures the angle at the enemy's firing position between
 * the line to my position then and the line to my position now. The result goes into learningAngle
 * slots 1 to 3 on the first, second and third hits of a cycle.
 */
public void onHitByBullet(HitByBulletEvent e){
	counter++;
	for (int i = 0; i < moveWaves.size(); i++) {
		MovementWave w = moveWaves.get(i);
		double enemyFireX = w.enemyLocation.x;
		double enemyFireY = w.enemyLocation.y;
		double myFireX = w.myLocation.x;
		double myFireY = w.myLocation.y;
		double currentX = getX();
		double currentY = getY();
		// from my position at firing time to the enemy
		double vector1X = enemyFireX - myFireX;
		double vector1Y = enemyFireY - myFireY;
		// from my current position to the enemy
		double vector2X = enemyFireX - currentX;
		double vector2Y = enemyFireY - currentY;
		// atan2(y, x) measures counter-clockwise from the x axis, while Robocode headings run
		// clockwise from north, so this difference is a heading difference with its sign reversed.
		double vector1AngleFromNorth = Math.atan2(vector1Y,vector1X);
		double vector2AngleFromNorth = Math.atan2(vector2Y, vector2X);
		// difference
		double enemyGunAngle = vector2AngleFromNorth - vector1AngleFromNorth;
		// A slot is written only when the counter matches, the earlier slots are set and this slot
		// is still 0. Within one hit, the first wave in list order therefore fills it.
		if(counter == 1 && learningAngle[1] == 0.0){
			learningAngle[1] = enemyGunAngle;
		} 
		if(counter == 2 && learningAngle[1] != 0.0 && learningAngle[2] == 0.0){
			learningAngle[2] = enemyGunAngle;
		} 
		if(counter == 3 && learningAngle[1] != 0.0 && learningAngle[2] != 0.0 && learningAngle[3] == 0.0){
			learningAngle[3] = enemyGunAngle;
			
		}
		// Past 3 the counter restarts at 0, but filled slots are not overwritten. The reset sits
		// inside the wave loop, so it runs only while a wave is stored.
		if (counter > 3)
			counter = 0;
		}
	}
	

	/**
	 * Returns a turn, starting from t, that keeps a point 200 units ahead inside a rectangle 20
	 * units in from each wall. It adds 0.1 radians per try in moveDirection's sense: t = 0 with
	 * the first point outside tries 0.1, then 0.2, and so on until a point fits.
	 */
	public double getWallSmoothedTurn(double t) {
		double WSD = 20;
		double turn = t;
		double predictiveDistance = 200;
		double ourHeading = getHeadingRadians();
		// Driving backwards moves the body opposite its heading, hence the added pi.
		if (moveDirection == -1)
			ourHeading += Math.PI;
		Rectangle2D.Double bounds = new Rectangle2D.Double(WSD, WSD, getBattleFieldWidth() - 2 * WSD, getBattleFieldHeight() - 2 * WSD);
		while (true) {
			double totalTurn = turn + ourHeading;
			double dXTravel = Math.sin(totalTurn) * predictiveDistance;
			double dYTravel = Math.cos(totalTurn) * predictiveDistance;
			double finishX = getX() + dXTravel;
			double finishY = getY() + dYTravel;
			if (bounds.contains(finishX, finishY))
				return turn;
			turn += .1 * moveDirection;
		}
	}

	/**
	 * Records one of this robot's shots from its current position. It stores the enemy's lateral
	 * velocity at firing, both as an int segment and raw, plus the learned offset for that
	 * segment.
	 */
	public void logFiringWave(ScannedRobotEvent e) {
		GunWave w = new GunWave();
		double absBearing = e.getBearingRadians() + getHeadingRadians();
		w.absBearing = e.getBearingRadians() + getHeadingRadians();
		w.speed = BULLETVEL;
		w.origin = new Point2D.Double(getX(), getY());
		w.velSeg = (int) (e.getVelocity() * Math.sin(e.getHeadingRadians() - w.absBearing)); // lateral velocity segment
		w.startTime = getTime();
		w.angle = Utils.normalRelativeAngle(absBearing + Math.PI);
		w.latVel = e.getVelocity() * Math.sin(e.getHeadingRadians() - absBearing);
		// Index 8 + segment maps lateral velocity -8..8 to 0..16. For example, -5.7 truncates to
		// -5 and reads index 3.
		w.learnAngle = gunAngles[8 + (int) ((e.getVelocity() * Math.sin(e.getHeadingRadians() - absBearing)))];
		gunWaves.add(w);
	}

	/**
	 * Looks for waves whose stored angle, lateral velocity or learned offset equals bestGun, the
	 * value paintGun took from the leading method, and turns the gun that way. The last matching
	 * wave sets the final turn.
	 */
	public void chooseGun(ScannedRobotEvent e) {
		selectBestGun();
		for (int i = 0; i < gunWaves.size(); i++) {
			GunWave w = gunWaves.get(i);
			double absBearing = e.getBearingRadians() + getHeadingRadians();
			if (bestGun == w.angle) {
				gunTurnAngle = w.angle;
				setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing- getGunHeadingRadians()));
			}
			if (bestGun == w.latVel) {
				gunTurnAngle = w.angle + w.latVel;
				// Linear aim adds asin(lateral velocity / bullet speed). For 8 against 14 that is
				// about 0.61 radians.
				setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians() + Math.asin(w.latVel/ BULLETVEL)));
			}
			if (bestGun == w.learnAngle) {
				gunTurnAngle = w.angle + w.learnAngle;
				setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians()) + gunAngles[8 + (int) ((e.getVelocity() * Math.sin(e.getHeadingRadians() - absBearing)))]);
			}
		}
	}

	/**
	 * When a wave's radius reaches the enemy's current distance from its origin, stores the
	 * enemy's angle off the firing bearing into the wave's segment and removes the wave. The index
	 * steps back so the next wave is not skipped.
	 */
	public void checkFiringWaves(Point2D.Double ePos) {
		for (int i = 0; i < gunWaves.size(); i++) {
			GunWave w = gunWaves.get(i);
			if ((getTime() - w.startTime) * w.speed >= w.origin.distance(ePos)) {
				// atan2(dx, dy) gives a Robocode heading, and the difference is normalized to
				// -pi..pi. An enemy now at 0.9 radians against a firing bearing of 0.7 stores 0.2.
				gunAngles[w.velSeg + 8] = Utils.normalRelativeAngle(Utils.normalAbsoluteAngle(Math.atan2(ePos.x - w.origin.x,ePos.y - w.origin.y)) - w.absBearing);
				gunWaves.remove(i--);
			}
		}
	}

	/**
	 * Enemy x is my x plus distance times the sine of the absolute bearing, since headings run
	 * clockwise from north with 0 along +y.
	 */
	public double retrieveX(ScannedRobotEvent e) {
		double edir = getHeadingRadians() + e.getBearingRadians();
		return getX() + Math.sin(edir) * e.getDistance();
	}

	public double retrieveY(ScannedRobotEvent e) {
		double edir = getHeadingRadians() + e.getBearingRadians();
		return getY() + Math.cos(edir) * e.getDistance();
	}

	/**
	 * Uses the same convention as retrieveX and retrieveY: angle 0 moves along +y, pi/2 along +x.
	 */
	public Point2D.Double project(Point2D.Double origin, double dist, double angle) {
		return new Point2D.Double(origin.x + dist * Math.sin(angle),origin.y + dist * Math.cos(angle));
	}

	/**
	 * Sorts gunHitCounts in ascending order, so the largest value ends at index 2.
	 */
	public void selectBestGun() {
		Arrays.sort(gunHitCounts);

	}

	/**
	 * Draws the hit counts and, for each of this robot's waves, three virtual bullets (head-on,
	 * linear, pattern) at the wave's current radius. The first one inside the enemy's 36 by 36 box
	 * raises that method's count and ends the loop for this scan. Otherwise bestGun takes the
	 * matching value from the method with the highest count.
	 */
	public void paintGun(ScannedRobotEvent e) {
		Graphics g = getGraphics();
		g.setColor(Color.white);
		g.drawString("hotBulletHitCount = " + hotBulletHitCount, 20, 20);
		g.drawString("latBulletHitCount = " + latBulletHitCount, 20, 40);
		g.drawString("patternBulletHitCount = " + patternBulletHitCount, 20, 60);
		Rectangle2D.Double enemyRect = new Rectangle2D.Double(retrieveX(e) - 18, retrieveY(e) - 18, 36, 36);
		for (int i = 0; i < gunWaves.size(); i++) {
			GunWave w = gunWaves.get(i);
			g.setColor(Color.blue);
			double radius = (getTime() - w.startTime) * w.speed;
			// w.angle points from the enemy to me, so a negative radius lays the bullet along the
			// firing bearing toward the enemy. After 10 ticks at speed 14 it sits 140 units from
			// the origin.
			Point2D.Double hotBullet = project(w.origin, -radius, w.angle);
			Point2D.Double latBullet = project(w.origin, -radius,
					w.angle + Math.asin(w.latVel / BULLETVEL));
			// The pattern offset is looked up with the same 8 + segment index as in logFiringWave.
			Point2D.Double patternBullet = project(w.origin, -radius, w.angle + gunAngles[8 + (int) w.latVel]);
			g.setColor(Color.cyan);
			g.fillOval((int) hotBullet.x - 3, (int) hotBullet.y - 3, 6, 6);// x,y,w,h
			g.setColor(Color.yellow);
			g.fillOval((int) latBullet.x - 3, (int) latBullet.y - 3, 6, 6);// x,y,w,h
			g.setColor(Color.green);
			g.fillOval((int) patternBullet.x - 3, (int) patternBullet.y - 3,6, 6);// x,y,w,h
			if (enemyRect.contains(hotBullet.x, hotBullet.y)) {
				hotBulletHitCount++;
				break;
			} else if (enemyRect.contains(latBullet.x, latBullet.y)) {
				latBulletHitCount++;
				break;
			} else if (enemyRect.contains(patternBullet.x, patternBullet.y)) {
				patternBulletHitCount++;
				break;
			}
			// On ties the later checks win, so pattern beats linear and linear beats head-on. At
			// the start head-on leads, 1 against 0.
			double highestHitCount = Math.max(Math.max(patternBulletHitCount, latBulletHitCount), hotBulletHitCount);
			if (highestHitCount == hotBulletHitCount) {
				selectingBestGun = "hotBullet gun";
				bestGun = w.angle;
			}
			if (highestHitCount == latBulletHitCount) {
				selectingBestGun = "latBullet gun";
				bestGun = w.latVel;
			}
			if (highestHitCount == patternBulletHitCount) {
				selectingBestGun = "patternBullet gun";
				bestGun = w.learnAngle;
			}
			g.drawString("best gun = " + selectingBestGun, 20, 80);
		}
	}
/**
 * Robocode heading from p1 to p2: 0 when p2 is straight north, pi/2 when it is straight east.
 */
static private double calcAngle(Point2D.Double p2, Point2D.Double p1) {
		return Math.atan2(p2.x - p1.x, p2.y - p1.y);
	}
	/**
	 * Draws each enemy wave as a circle around its origin, one tick ahead of its travel, the same
	 * radius used to drop waves. On it go the head-on, linear and learned bullet points; a learned
	 * point is drawn only once its slot is non-zero.
	 */
	public void paintMovement() {
		Graphics g = getGraphics();
		for (int i = 0; i < moveWaves.size(); i++) {
			MovementWave w = moveWaves.get(i);
			g.setColor(Color.blue);
			double radius = ((getTime() - w.startTime) * w.speed) + w.speed;
			g.drawOval((int) (w.origin.x - radius), (int) (w.origin.y - radius),(int) radius * 2, (int) radius * 2);// x,y,w,h
			Point2D.Double hotBullet = project(w.origin, radius, w.angle);
			Point2D.Double latBullet = project(w.origin, radius, w.angle + w.latVel);
			g.setColor(Color.red);
			g.fillOval((int) hotBullet.x - 3, (int) hotBullet.y - 3, 6, 6);// x,y,w,h
			g.fillOval((int) latBullet.x - 3, (int) latBullet.y - 3, 6, 6);// x,y,w,h
			Point2D.Double learnBullet = project(w.origin, radius,w.angle + learningAngle[1]);
			Point2D.Double learnBullet2 = project(w.origin, radius,w.angle + learningAngle[2]);
			Point2D.Double learnBullet3 = project(w.origin, radius,w.angle + learningAngle[3]);
			if (learningAngle[1] != 0)
			{
				g.setColor(Color.black);
				g.fillOval((int) learnBullet.x - 6, (int) learnBullet.y -6, 6, 6);// x,y,w,h
			}
			if (learningAngle[2] != 0)
			{
				g.setColor(Color.black);
				g.fillOval((int) learnBullet2.x - 6, (int) learnBullet2.y -6, 6, 6);// x,y,w,h
			}
			if (learningAngle[3] != 0)
			{
				g.setColor(Color.black);
				g.fillOval((int) learnBullet3.x - 6, (int) learnBullet3.y -6, 6, 6);// x,y,w,h
			}
				
			
		}
	}
	
	/**
	 * One inferred enemy shot: where and when it was fired, its speed, and predicted points fixed
	 * at creation from my position then. myLocation and enemyLocation keep both positions at
	 * firing time for onHitByBullet.
	 */
	public static class MovementWave {
		Point2D.Double origin;
		double startTime;
		double speed;
		double distanceTraveled;
		double angle;
		double latVel;
		Point2D.Double hotPredictPoint;
		Point2D.Double latPredictPoint1;
		Point2D.Double latPredictPoint2;
		Point2D.Double learnBullet1PredictPoint1;
		Point2D.Double learnBullet1PredictPoint2;
		Point2D.Double learnBullet2PredictPoint1;
		Point2D.Double learnBullet2PredictPoint2;
		Point2D.Double learnBullet3PredictPoint1;
		Point2D.Double learnBullet3PredictPoint2;
		Point2D.Double maxExcapeAngle1;
		Point2D.Double maxExcapeAngle2;
		Point2D.Double myLocation;
		Point2D.Double enemyLocation;
	}
}
