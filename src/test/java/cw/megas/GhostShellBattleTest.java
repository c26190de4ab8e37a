/*
 * Runs each enemy battle once and caches the listener that watched it, so tests naming the same
 * enemy share one result. fight runs a ten-round 800 by 600 battle with GhostShell and the enemy
 * in opposite corners, checks that all rounds ran and no exception text was printed, then returns
 * the Battle. The listener gathers GhostShell's console output, distance moved and correctly
 * started rounds, and keeps its final results.
 */
package cw.megas;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/** Real ten-round battles in Robocode against sample robots, read from the snapshots. */
class GhostShellBattleTest {
	static final String ME = "cw.megas.GhostShell*";
	/**
	 * Keyed by enemy class name; a battle whose assertions throw leaves no entry, so the next call
	 * runs it again.
	 */
	static final Map<String, Battle> battles = new HashMap<String, Battle>();

	static class Battle extends BattleAdaptor {
		final StringBuilder console = new StringBuilder();
		int rounds, roundsStarted;
		double startRadar, travelled, lastX, lastY;
		BattleResults me;

		public void onRoundStarted(RoundStartedEvent e) {
			rounds++;
			// NaN marks a round's first turn, so that turn records the starting radar heading
			// instead of adding the jump from the last round's final position.
			lastX = Double.NaN;
		}

		public void onTurnEnded(TurnEndedEvent e) {
			for (IRobotSnapshot r : e.getTurnSnapshot().getRobots())
				if (r.getName().equals(ME)) {
					console.append(r.getOutputStreamSnapshot());
					if (Double.isNaN(lastX))
						startRadar = r.getRadarHeading();
					else
						travelled += Math.hypot(r.getX() - lastX, r.getY() - lastY);
					// by turn 10 of a round the robot wears its colours and sweeps its radar
					if (e.getTurnSnapshot().getTurn() == 10 && r.getBodyColor() == new Color(0, 20, 100).getRGB()
							&& r.getRadarHeading() != startRadar)
						roundsStarted++;
					// Updated after travelled is summed, so each turn adds only the step since the
					// previous turn.
					lastX = r.getX();
					lastY = r.getY();
				}
		}

		public void onBattleCompleted(BattleCompletedEvent e) {
			for (BattleResults r : e.getSortedResults())
				if (r.getTeamLeaderName().equals(ME))
					me = r;
		}
	}

	/**
	 * Synchronized so concurrent tests asking for the same enemy wait for one battle instead of
	 * starting two.
	 */
	static synchronized Battle fight(String enemy) {
		return battles.computeIfAbsent(enemy, name -> {
			RobocodeEngine engine = new RobocodeEngine(new File("."));
			Battle b = new Battle();
			engine.addBattleListener(b);
			// far corners: the first scan comes before the pattern log spans a bullet's flight
			engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), 10, 450, 0.1, 100, false,
					engine.getLocalRepository(ME + "," + name),
					new RobotSetup[] { new RobotSetup(60.0, 60.0, 0.0), new RobotSetup(740.0, 540.0, 0.0) }), true);
			engine.close();
			assertEquals(10, b.rounds);
			// The whole console is the failure message, showing the printed stack trace.
			assertFalse(b.console.toString().contains("Exception"), b.console.toString());
			return b;
		});
	}

	@Test
	void startsAndFightsEveryRound() {
		Battle b = fight("sample.TrackFire");
		assertEquals(10, b.roundsStarted);
		assertTrue(b.me.getScore() > 0);
	}

	@Test
	void patternGunHitsAMovingEnemy() {
		assertTrue(fight("sample.Walls").me.getBulletDamage() > 0);
	}

	@ParameterizedTest
	@ValueSource(strings = { "sample.TrackFire", "sample.Walls", "sample.SpinBot" })
	void movesWithoutExceptions(String enemy) {
		Battle b = fight(enemy);
		// travelled sums all ten rounds, so this needs only about 100 pixels per round.
		assertTrue(b.travelled > 1000);
	}
}
