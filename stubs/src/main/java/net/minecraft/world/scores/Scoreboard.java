// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Scoreboard: plain replacement of the members this mod calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Objectives with a score per owner (scoreboard name), and teams. */
public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> playerScores = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new LinkedHashMap<>();

    /** getObjective(name): the objective, or null */
    public synchronized Objective m_83477_(String name) {
        return objectives.get(name);
    }

    /** addObjective(name): a new objective; IllegalArgumentException if the name is taken, as in the game */
    public synchronized Objective addObjective(String name) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective o = new Objective();
        objectives.put(name, o);
        return o;
    }

    /** getOrCreatePlayerScore(owner, objective): the owner's score, made at 0 if missing */
    public synchronized Score m_83471_(String owner, Objective objective) {
        return playerScores.computeIfAbsent(owner, k -> new LinkedHashMap<>())
                .computeIfAbsent(objective, o -> new Score(owner));
    }

    /** getPlayerScores(objective): every score in the objective, sorted as the game sorts them (by value, ties by owner Z-A) */
    public synchronized Collection<Score> m_83498_(Objective objective) {
        List<Score> out = new ArrayList<>();
        for (Map<Objective, Score> scores : playerScores.values()) {
            Score s = scores.get(objective);
            if (s != null) out.add(s);
        }
        out.sort(Comparator.comparingInt(Score::m_83400_).thenComparing((a, b) -> b.m_83405_().compareToIgnoreCase(a.m_83405_())));
        return out;
    }

    /** getTrackedPlayers(): every owner that has a score */
    public synchronized Collection<String> m_83474_() {
        return new ArrayList<>(playerScores.keySet());
    }

    /** getPlayerTeam(name): the team, or null */
    public synchronized PlayerTeam getPlayerTeam(String name) {
        return teams.get(name);
    }

    /** addPlayerTeam(name): a new team; IllegalArgumentException if the name is taken, as in the game */
    public synchronized PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /** addPlayerToTeam(owner, team): moves the owner into the team */
    public synchronized boolean addPlayerToTeam(String owner, PlayerTeam team) {
        teamsByPlayer.put(owner, team);
        return true;
    }

    /** getPlayersTeam(owner): the owner's team, or null */
    public synchronized PlayerTeam getPlayersTeam(String owner) {
        return teamsByPlayer.get(owner);
    }
}
