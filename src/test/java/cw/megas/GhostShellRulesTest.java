package cw.megas;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/** What a battle can't show: GhostShell's rules, called as Robocode calls them, on a mocked robot peer. */
class GhostShellRulesTest {
	final IAdvancedRobotPeer peer = mock(IAdvancedRobotPeer.class);
	final Graphics2D g = mock(Graphics2D.class);
	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	final GhostShell robot = new GhostShell();

	@BeforeEach
	void setUp() {
		when(peer.getBattleFieldWidth()).thenReturn(800.0);
		when(peer.getBattleFieldHeight()).thenReturn(600.0);
		when(peer.getGraphics()).thenReturn(g);
		robot.setPeer(peer);
		robot.setOut(new PrintStream(console, true));
		// These fields are static and outlive a test, so each test starts from empty learning and
		// no dodge point.
		GhostShell.learningAngle = new double[12];
		GhostShell.precisePredictionDestionation = null;
		GhostShell.nextDestination = at(0, 400, 300, 0);
	}

	/** Puts the robot at (x, y) with a heading at tick t, keeping myPos as run() does. */
	Point2D.Double at(long t, double x, double y, double heading) {
		when(peer.getTime()).thenReturn(t);
		when(peer.getX()).thenReturn(x);
		when(peer.getY()).thenReturn(y);
		when(peer.getBodyHeading()).thenReturn(heading);
		return GhostShell.myPos = new Point2D.Double(x, y);
	}

	/** A scan of an enemy at (x, y), seen from where the robot stands. */
	ScannedRobotEvent scan(double x, double y, double energy, double heading, double velocity) {
		// Robocode angles run clockwise from north, hence atan2(dx, dy), taken relative to the
		// body heading.
		return new ScannedRobotEvent("enemy", energy, Math.atan2(x - peer.getX(), y - peer.getY()) - peer.getBodyHeading(),
				Point2D.distance(x, y, peer.getX(), peer.getY()), heading, velocity, false);
	}

	/** The enemy at (400, 500) fires with power 2 at the robot standing at (400, 300), heading east at full speed. */
	void shotAtFullSpeed(long t) {
		at(t, 400, 300, Math.PI / 2);
		when(peer.getVelocity()).thenReturn(8.0);
		robot.onScannedRobot(scan(400, 500, 100, 0, 0));
		// The energy drop from 100 to 98 is read as a shot of power 2.
		robot.onScannedRobot(scan(400, 500, 98, 0, 0));
	}

	double lastGunTurn() {
		ArgumentCaptor<Double> turn = ArgumentCaptor.forClass(Double.class);
		verify(peer, atLeastOnce()).setTurnGun(turn.capture());
		// Only the last gun turn is checked.
		return turn.getValue();
	}

	@Test
	void patternGunLeadsOverTheFlightTime() {
		// The enemy stays 200 north and heads east at 8, so its lateral speed is 8.
		for (int t = 0; t < 40; t++)
			robot.onScannedRobot(scan(400, 500, 100, Math.PI / 2, 8));
		// 200 / 14 gives 14 ticks: the walk adds 13 steps of the enemy's lateral speed 8
		assertEquals(13 * Math.asin(8 / 200.0), lastGunTurn(), 1e-9);
		verify(peer, atLeastOnce()).setFire(2.0);
	}

	@Test
	void dodgesToTheMidpointOfTheModelledAims() {
		shotAtFullSpeed(0);
		// the wave passes before it could be surfed: no dodge point yet, the destination stays
		at(14, 400, 300, Math.PI / 2);
		robot.onScannedRobot(scan(400, 500, 98, 0, 0));
		assertEquals(new Point2D.Double(400, 300), GhostShell.nextDestination);
		assertTrue(robot.moveWaves.isEmpty());

		shotAtFullSpeed(20);
		// standing where the linear aim points, 4/7 radians off the head-on line
		at(23, 508, 332, Math.PI / 2);
		robot.onScannedRobot(scan(400, 500, 98, 0, 0));
		assertTrue(console.toString().contains("danger"));
		at(34, 508, 332, Math.PI / 2);
		robot.onScannedRobot(scan(400, 500, 98, 0, 0));
		// The expected point lies 100 from (400, 400), halfway between the shooter at (400, 500)
		// and the firing spot at (400, 300), 4/7 radians off the head-on line. Only |x - 400| is
		// checked, so either side passes.
		assertEquals(100 * Math.sin(4 / 7.0), Math.abs(GhostShell.nextDestination.x - 400), 1e-9);
		assertEquals(400 - 100 * Math.cos(4 / 7.0), GhostShell.nextDestination.y, 1e-9);
	}

	@Test
	void firstThreeHitsFillTheLearningSlots() {
		at(0, 400, 300, 0);
		robot.onScannedRobot(scan(400, 500, 100, 0, 0));
		robot.onScannedRobot(scan(400, 500, 98, 0, 0));
		// Only the first three hits count. They fill slots 1 to 3, and the two hits at 480 leave
		// no trace.
		for (double x : new double[] { 450, 350, 420, 480, 480 }) {
			at(5, x, 300, 0);
			robot.onHitByBullet(new HitByBulletEvent(0, null));
		}
		double[] learned = new double[12];
		// At x = 450 the enemy lies at offset (-50, 200).
		learned[1] = Math.atan2(200, -50) - Math.PI / 2;
		learned[2] = Math.atan2(200, 50) - Math.PI / 2;
		learned[3] = Math.atan2(200, -20) - Math.PI / 2;
		assertArrayEquals(learned, GhostShell.learningAngle, 1e-9);
	}

	@Test
	void paintsWavesPredictedBulletsAndDodgePoints() {
		GhostShell.learningAngle[1] = 0.3;
		shotAtFullSpeed(0);
		// The wave circle has radius 14, one tick of a power-2 bullet at speed 14, centred on the
		// enemy at (400, 500).
		verify(g).drawOval(386, 486, 28, 28);
		verify(g).setColor(Color.red);
		verify(g).fillOval(397, 483, 6, 6);
		verify(g).setColor(Color.black);
		// Slot 1 is preset, so three predicted bullets are drawn.
		verify(g, times(3)).fillOval(anyInt(), anyInt(), eq(6), eq(6));
		// A 36 by 36 square is centred on the robot at (400, 300), once per scan.
		verify(g, times(2)).drawRect(382, 282, 36, 36);
		at(3, 508, 332, Math.PI / 2);
		robot.onScannedRobot(scan(400, 500, 98, 0, 0));
		verify(g).fillRect(508, 331, 10, 10);
		verify(g).fillRect(291, 331, 10, 10);
		verify(g).drawOval(400, 300, 20, 20);
	}

	@Test
	void powerGunRadarLeadsFromTheBufferMatch() {
		for (int t = 0; t < 31; t++)
			robot.powerGunRadar(scan(400, 500, 100, Math.PI / 2, 8));
		// The expected lead is two lateral steps of 8 at range 200.
		assertEquals(2 * Math.asin(8 / 200.0), lastGunTurn(), 1e-9);
		verify(peer, atLeastOnce()).setFire(2.0);
	}

	@Test
	void gunRadarLearnsEverySegmentAndChoosesTheBestVirtualGun() {
		// the enemy crosses from straight ahead on the reference bearing eastward at full speed, then stops
		for (int t = 0; t < 40; t++) {
			at(t, 400, 300, Math.PI / 2);
			// The enemy moves 8 east per tick for 20 ticks, then stops at x = 560.
			robot.gunRadar(scan(400 + 8 * Math.min(t, 20), 500, 100, Math.PI / 2, t < 20 ? 8 : 0));
		}
		// 144 is 18 steps of 8 east of the start, at range 200.
		assertEquals(Math.atan2(144, 200), GhostShell.gunAngles[16], 1e-9);
		// the offsets learned per segment score the most virtual hits, so their gun is chosen
		assertTrue(GhostShell.patternBulletHitCount > Math.max(GhostShell.latBulletHitCount, GhostShell.hotBulletHitCount));
		assertEquals("patternBullet gun", robot.selectingBestGun);
		verify(peer, atLeastOnce()).setFire(2.0);
	}

	@Test
	void maxExcapeDrawsTheEscapeLines() {
		shotAtFullSpeed(0);
		robot.maxExcape(scan(400, 500, 98, 0, 0));
		verify(g).drawLine(508, 331, 400, 500);
		verify(g).drawLine(291, 331, 400, 500);
	}
}
