/*
 * Enumerates the play modes, in online, preview and offline variants.
 */
package unnamed;

public enum GameMode {
  ONLINE,
  
  PREVIEW,
  
  ONLINE_CHALLENGE_ALONE, ONLINE_CHALLENGE_OPPONENTS,
  
  OFFLINE_CHALLENGE_ALONE, OFFLINE_CHALLENGE_OPPONENTS, OFFLINE_SPLIT_SCREEN,
  
  OFFLINE_VS_ALONE, OFFLINE_VS_OPPONENTS;
}
