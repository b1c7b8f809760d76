/*
 * Calls a view makes to report tracking figures, set route endpoints, recalculate or pause.
 */
package unnamed;

public interface ViewCallback {
  public void setTrackingValues(int weekDist, int weekTime, int speed);

  public void setRouteEndpoints(Step from, Step to);

  public void recalculateRoute();

  public void pauseTracking();
}
