package unnamed;

/**
 * A route node whose edges carry angles in degrees and a flag marking whether each edge is on the
 * path.
 */
public final class RouteNode
{

  /**
   * Exits marked as being either British (left side) or Europe/US
   */
  public boolean britishRule;

  // Specifies the number of exits for this node
  public int exitCount;

  // Specifies which exit should be used on this node (1 to exitCount)
  public int exitNumber;

  public boolean flagged;
  public ToggleState[] edges;

  public RouteNode()
  {
      // -1 means unknown. With exitNumber -1, findExitIndex returns -1.
      exitCount = -1;
      exitNumber = -1;
      flagged = false;
      britishRule = false;
  }

  /**
   * Deep copy!
   * @param other node to copy.
   */
  public RouteNode(final RouteNode other)
  {
    // A null source leaves the Java defaults: 0, false and null edges, not the -1 set by the other
    // constructor. A non-null source must have non-null edges.
    if (other != null)
    {
      exitCount    = other.exitCount;
      exitNumber   = other.exitNumber;
      flagged     = other.flagged;
      britishRule  = other.britishRule;
      final int l;
      edges = new ToggleState[l = other.edges.length];
      for(int i=0;i<l;i++)
        edges[i] = new ToggleState(other.edges[i]);
    }
  }

  /**
   * @param count number of edges to allocate.
   */
  public final void allocateEdges(final int count)
  {
      final int l;
      // A count of 0 gives an empty array. A negative count throws NegativeArraySizeException.
      this.edges = new ToggleState[l = count];
      for(int i=0;i<l;i++)
          this.edges[i] = new ToggleState();
  }

  /**
   * @param edge edge index.
   * @param val edge value.
   * @param path is in path?
   */
  public final void setEdge2(final int edge, final int val, final boolean path)
  {
    // An out-of-range index is ignored. Edges must already be allocated.
    if ((edge < 0) || (edge >= this.edges.length))
        return;
    this.edges[edge].value = val;
    this.edges[edge].enabled = path;
  }

  /**
   * @param first an edge.
   * @param second an edge.
   * @return <tt>true</tt> if the edges need no spreading.
   */
  public final boolean isCompatible(final ToggleState first, final ToggleState second)
  {
      int deltaA, deltaB;
      if ((first != null) && (second != null))
      {
          deltaA = first.value;
          deltaB = second.value;

          // map on to left hand side if between 180 and 360 degrees
          if ((deltaA < 180) && (deltaB > 180))
          {
              deltaB -= 360;
          }
          else if ((deltaA > 180) && (deltaB < 180))
          {
              deltaA -= 360;
          }
          // the angle limit applies to all but the first case
          if (((this.britishRule) && (second.enabled) &&
               (!first.enabled)) ||
              ((((!this.britishRule) && (first.enabled) && (!second.enabled)) ||
                ((!first.enabled) && (!second.enabled))) &&
               (Math.abs(deltaA - deltaB) <= 30)))
          {
              return true;
          }
      }
      return false;
  }

  /**
   * Spreads apart edges that are closer than the given distance (degrees).
   */
  final public void spreadEdges(final int distance)
  {
      if ((this.edges != null) && (this.edges.length > 1))
      {
          boolean match;
          int hold;
          int deltaA, deltaB, delta;

          // -- BEGIN check for 2 branches, on opposite sides of this point
          if (this.edges.length == 2)
          {
              match = false;

              deltaA = this.edges[0].value;
              deltaB = this.edges[1].value;

              // map on to left hand side if between 180 and 360 degrees
              if ((deltaA < 180) && (deltaB > 180))
              {
                  deltaB -= 360;
              }
              else if ((deltaA > 180) && (deltaB < 180))
              {
                  deltaA -= 360;
              }

              // compare difference between the angles:
              if (((delta = Math.abs(deltaA - deltaB)) > 140) && (delta < 220))
              {
                  if( ((deltaA > 135) && (deltaA <= 180)) ||
                      ((deltaA > 0) && (deltaA < 45)) )
                  {
                      match = true;
                  }
              }

              if (match)
              {
                  if(deltaA > 90)
                  {
                      this.edges[0].value = this.edges[0].value - 45;
                      this.edges[1].value = this.edges[1].value - 45;
                  }
                  else
                  {
                      this.edges[0].value = this.edges[0].value + 45;
                      this.edges[1].value = this.edges[1].value + 45;
                  }

                  // After a rotation the pairwise spread is skipped.
                  match = false;
              }
              else
              {
                  match = true;
              }
          }
          // -- END check for 2 branches, on opposite sides of this point
          else
          {
              match = true;
          }

          if (match)
          {
              /*
               * Check if edges are too close to each other or not and spread them if needed
               */
              for (int pos = 0; pos < this.edges.length - 1; pos++)
              {
                  deltaA = this.edges[pos].value;
                  deltaB = this.edges[pos + 1].value;

                  // map on to left hand side if between 180 and 360 degrees
                  if ((deltaA < 180) && (deltaB > 180))
                  {
                      deltaB -= 360;
                  }
                  else if ((deltaA > 180) && (deltaB < 180))
                  {
                      deltaA -= 360;
                  }

                  // compare difference between the angles:
                  if ((delta = Math.abs(deltaA - deltaB)) < distance)
                  {
                      // angles too close
                      if (!isCompatible(this.edges[pos], this.edges[pos + 1]))
                      {
                          // Each edge moves by half the distance. With distance 30, 100 and 110
                          // become 115 and 95. Remapped angles are written back, so results can
                          // fall outside 0 to 360.
                          hold = distance / 2;
                          this.edges[pos].value = deltaA + hold;
                          this.edges[pos + 1].value = deltaB - hold;
                      }
                  }
              }
          }
      }
  }

  /**
   * @return index of edge in path, or -1
   */
  public final int findExitIndex()
  {
      // exitNumber is a 1-based count over on-path edges only. The index returned is into the full
      // array.
      int count = 0;
      for(int i=0;i<this.edges.length;i++)
      {
          if (this.edges[i].enabled)
          {
              count++;
              if (count == this.exitNumber)
              {
                  return i;
              }
          }
      }
      return -1;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public final String toString()
  {
    int i;
    String outputStr = "Node: exit number="+exitNumber+"\nTotal exits: "+exitCount+"\n"+
                                          "Is Brittish: "+britishRule+"\n";

    if (this.edges != null)
    {
      outputStr+= ("Total edges: "+edges.length+"\n");

      for (i = 0; i < edges.length; i++)
      {
        outputStr += "setEdge("+i+","+edges[i].toString()+");\n";
      }
    }
    return outputStr;
  }

}
