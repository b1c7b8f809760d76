/*
 * Models a junction as an array of edges, each with an angle in degrees and an exit flag. Callers
 * call createEdges, then setEdge for each index. spreadEdges then pushes crowded neighbouring
 * angles apart, skipping pairs that areClose accepts under the british flag. findExitIndex turns
 * exitNumber, a one-based count among exit edges, into an array index.
 */
package unnamed;

public final class JunctionNode
{
  public int exitCount;
  public int exitNumber;
  public Edge[] edges;
  public boolean isOpen;
  public boolean british;
  
  public JunctionNode()
  {
    this.exitCount = -1;
    this.exitNumber = -1;
    this.isOpen = false;
    this.british = false;
  }
  
  /**
   * The source's edges must be set, since their length is read without a check; each Edge is
   * rebuilt through Edge's own constructor.
   */
  public JunctionNode(JunctionNode paramJunctionNode)
  {
    if (paramJunctionNode != null)
    {
      this.exitCount = paramJunctionNode.exitCount;
      this.exitNumber = paramJunctionNode.exitNumber;
      this.isOpen = paramJunctionNode.isOpen;
      this.british = paramJunctionNode.british;
      this.edges = new Edge[paramJunctionNode.edges.length];
      for (int i = 0; i < this.edges.length; i++) {
        this.edges[i] = new Edge(paramJunctionNode.edges[i]);
      }
    }
  }
  
  public final void createEdges(int paramInt)
  {
    this.edges = new Edge[paramInt];
    for (int i = 0; i < paramInt; i++) {
      this.edges[i] = new Edge();
    }
  }
  
  /**
   * Indexes outside the array are ignored; createEdges must have run first.
   */
  public final void setEdge(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    if ((paramInt1 >= 0) && (paramInt1 < this.edges.length))
    {
      this.edges[paramInt1].angle = paramInt2;
      this.edges[paramInt1].isExit = paramBoolean;
    }
  }
  
  /**
   * Two exits are never close. With british set, a non-exit followed by an exit is close at any
   * angle. Otherwise a pair is close only within 30 degrees, and only if both are non-exits or,
   * without british, the first is the exit.
   */
  public final boolean areClose(Edge paramEdge1, Edge paramEdge2)
  {
    boolean bool = false;
    if ((paramEdge1 != null) && (paramEdge2 != null))
    {
      int i = paramEdge1.angle;
      int j = paramEdge2.angle;
      // compare the angles across the 0/360 boundary
      if ((i < 180) && (j > 180)) {
        j -= 360;
      } else if ((i > 180) && (j < 180)) {
        i -= 360;
      }
      if (((this.british) && (paramEdge2.isExit) && (!paramEdge1.isExit)) || ((((!this.british) && (paramEdge1.isExit) && (!paramEdge2.isExit)) || ((!paramEdge1.isExit) && (!paramEdge2.isExit))) && (Math.abs(i - j) <= 30))) {
        bool = true;
      }
    }
    return bool;
  }
  
  public final void spreadEdges(int paramInt)
  {
    if ((this.edges != null) && (this.edges.length > 1))
    {
      int i;
      int j;
      int k;
      if (this.edges.length == 2)
      {
        i = this.edges[0].angle;
        j = this.edges[1].angle;
        if ((i < 180) && (j > 180)) {
          j -= 360;
        } else if ((i > 180) && (j < 180)) {
          i -= 360;
        }
        // A near-opposite pair whose first angle is in (135,180] or (0,45) is rotated 45 degrees:
        // 170 and 350 give a gap of 180 and become 125 and 305.
        if (((k = Math.abs(i - j)) > 140) && (k < 220) && (((i > 135) && (i <= 180)) || ((i > 0) && (i < 45))))
        {
          if (i > 90)
          {
            this.edges[0].angle = (this.edges[0].angle - 45);
            this.edges[1].angle = (this.edges[1].angle - 45);
            return;
          }
          this.edges[0].angle = (this.edges[0].angle + 45);
          this.edges[1].angle = (this.edges[1].angle + 45);
          return;
        }
      }
      // Pairs are compared in array order, so an angle changed here is what the next pair sees.
      for (int m = 0; m < this.edges.length - 1; m++)
      {
        i = this.edges[m].angle;
        j = this.edges[(m + 1)].angle;
        if ((i < 180) && (j > 180)) {
          j -= 360;
        } else if ((i > 180) && (j < 180)) {
          i -= 360;
        }
        if (((k = Math.abs(i - j)) < paramInt) && (!areClose(this.edges[m], this.edges[(m + 1)])))
        {
          // The shifted values are written back, so results may fall below zero; exits at 100 and
          // 110 with paramInt 40 become 120 and 90.
          this.edges[m].angle = (i + paramInt / 2);
          this.edges[(m + 1)].angle = (j - paramInt / 2);
        }
      }
    }
  }
  
  public final int findExitIndex()
  {
    // Counts exit edges until the count reaches exitNumber: flags F,T,F,T with exitNumber 2 give
    // index 3, and no match gives -1.
    int i = 0;
    for (int j = 0; j < this.edges.length; j++) {
      if (this.edges[j].isExit)
      {
        i++;
        if (i == this.exitNumber) {
          return j;
        }
      }
    }
    return -1;
  }
  
  public final String toString()
  {
    String str = new StringBuffer().append("Node: exit number=").append(this.exitNumber).append("\n").append("Total exits: ").append(this.exitCount).append("\n").append("Is Brittish: ").append(this.british).append("\n").toString();
    if (this.edges != null)
    {
      str = new StringBuffer().append(str).append("Total edges: ").append(this.edges.length).append("\n").toString();
      for (int i = 0; i < this.edges.length; i++) {
        str = new StringBuffer().append(str).append("setEdge(").append(i).append(",").append(this.edges[i].toString()).append(");\n").toString();
      }
    }
    return str;
  }
}
