/*
 * Kick outcomes: a plain kick, timed or permanent bans, host bans, and a warning.
 */
package unnamed;

public enum KickReason {
  KICKED,
  BANNED_HOUR, BANNED_DAY, BANNED_WEEK, BANNED_MONTH, BANNED_FOREVER, WARNING,
  
  BANNED_HOST_HOUR, BANNED_HOST_DAY, BANNED_HOST_WEEK, BANNED_HOST_MONTH, BANNED_HOST_FOREVER;
}
