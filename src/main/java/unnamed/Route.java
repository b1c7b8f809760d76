/*
 * Models a junction node as an array of Bearing edges, each holding a degree value and an exit
 * flag, plus the ordinal of the exit to take. Callers fill edges with createEdges and then
 * setEdge2. spreadEdges pushes apart adjacent edges that lie too close unless isCompatibleEdge
 * accepts the pair. findExitIndex turns the exit ordinal into an array index.
 */
package unnamed;

/**
 * A navigation node: its edges and the exit to take.
 */
public final class Route
{
	public int totalExits;
	public int exitNumber;
	public boolean isBritish;
	public boolean isLocked;
	public Bearing[] edges; 

	public Route() {
		totalExits = -1;
		exitNumber = -1;
		isLocked = false;
		isBritish = false;
	}
	
	/**
	 * A null source leaves edges null and the ints at 0.
	 */
	public Route(Route other){ 
		if(other != null){
			totalExits = other.totalExits;
			exitNumber = other.exitNumber;
			isLocked = other.isLocked;
			isBritish = other.isBritish;
			
			Bearing[] otherEdges = other.edges;
			int edgeCount = otherEdges.length;
			edges = new Bearing[edgeCount];
			for(int j=0; j<edgeCount; j++){
				edges[j] = new Bearing(otherEdges[j]);
			}
		}
	}

	public final void createEdges(int size) {
		edges = new Bearing[size];
		
		for(int i=0; i<size; i++) {
			edges[i] = new Bearing();
		}
	}
	
	public final void setEdge2(int index, int bearing, boolean exit) {
		// Out-of-range indexes are silently ignored; createEdges must run first.
		if(index < 0 || index >= edges.length) return;
		
		edges[index].value = bearing;
		edges[index].flag = exit;
	}
	
	public final boolean isCompatibleEdge(Bearing edge1, Bearing edge2){
		if(edge1 == null || edge2 == null){ 
			return false;
		}
		int e1 = edge1.value;
	    int e2 = edge2.value;
	    
	    // Shifts a bearing above 180 down by 360 across north, so 350 and 10 compare as -10 and
	    // 10, a gap of 20.
	    if( (e1 < 180) && (e2 > 180) ){
	    	e2 -= 360; 
	    } else if( (e1 > 180) && (e2 < 180) ){
	    	e1 -= 360; 
	    }
	    
	    // In British mode, a non-exit followed by an exit always matches. Otherwise the bearings
	    // must be within 30 degrees, and either edge1 is the only exit (non-British) or neither
	    // edge is an exit.
	    return (isBritish && edge2.flag && !edge1.flag) 
	    		|| (((!isBritish && edge1.flag && !edge2.flag) || (!edge1.flag && !edge2.flag)) 
	    		&& Math.abs(e1-e2) <= 30);
	}

	public final void spreadEdges(int angle) {
		
		if(this.edges != null && this.edges.length > 1){
			
			//two nearly opposite edges: turn both by 45 degrees
			if(this.edges.length == 2){
				int eb1 = this.edges[0].value;
				int eb2 = this.edges[1].value;
				
			    if( (eb1 < 180) && (eb2 > 180) ){
			    	eb2 -= 360; 
			    } else if( (eb1 > 180) && (eb2 < 180) ){
			    	eb1 -= 360; 
			    } 
								
				// Example: 170 and 350 become 170 and -10, a gap of 180; since 170 > 135, both
				// turn by -45 to 125 and 305.
				if(Math.abs(eb1-eb2) > 140 
						&& Math.abs(eb1-eb2) < 220
						&& (
								(eb1 > 135 && eb1 <= 180) 
								|| 
								(eb1 > 000 && eb1 < 45)	
						))
				{	
					if(eb1 > 90){ 
						this.edges[0].value = this.edges[0].value - 45;
						this.edges[1].value = this.edges[1].value - 45;
					}
					else{
						this.edges[0].value = this.edges[0].value + 45;
						this.edges[1].value = this.edges[1].value + 45;
					}	
					return;
				}
			}
			
			for (int i = 0; i < edges.length - 1; i++) {
				
				int eb1 = this.edges[i].value;
			    int eb2 = this.edges[i+1].value;
			    
			    if( (eb1 < 180) && (eb2 > 180) ){
			    	eb2 -= 360; 
			    } else if( (eb1 > 180) && (eb2 < 180) ){
			    	eb1 -= 360; 
			    } 
			    // Example with angle 20: 100 and 110 differ by 10, so they become 110 and 100.
			    // Shifted values are not wrapped back into 0..359.
			    if( Math.abs(eb1-eb2) < angle && (!isCompatibleEdge(this.edges[i], this.edges[i+1])) ){
			    	 this.edges[i].value = eb1 + angle/2;
			    	 this.edges[i+1].value = eb2 - angle/2;
				}
			}
		}
	}

	public final int findExitIndex() {
		int exitNumber = 0;
		for(int i=0; i<edges.length; i++) {
			if(edges[i].flag == true) {
				exitNumber++;
				// exitNumber is a 1-based count of flagged edges; -1 means too few exits.
				if(exitNumber == this.exitNumber) return i;
			}
		}
		
		return -1;
	}
	
	public final String toString() {
		String str = "Node: exit number="+exitNumber + "\n" +
				"Total exits: " + totalExits + "\n" 
				+ "Is Brittish: " + isBritish  + "\n";
		if(edges != null) {
			str += "Total edges: " + edges.length + "\n";
		
			for( int i = 0; i < edges.length; i++ )
				str += "setEdge(" + i + "," + edges[i].toString() + ");\n";
		}
		return str;
	}
}
