// Stand-in for Forge's SleepFinishedTimeEvent: the day time a level wakes up to after everyone slept.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private final long minTime;
    private long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        this.level = level;
        this.newTime = newTime;
        this.minTime = minTime;
    }

    public Level getLevel() { return level; }
    /** The time the host sets after posting. */
    public long getNewTime() { return newTime; }

    /** Sets the wake-up time; one earlier than the current time is refused. */
    public boolean setTimeAddition(long newTimeIn) {
        if (newTimeIn < minTime) return false;
        newTime = newTimeIn;
        return true;
    }
}
