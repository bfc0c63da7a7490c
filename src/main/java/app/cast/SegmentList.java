/*
 * Holds the ordered Floorplan items of a DrillFile, reads and writes them, and recomputes
 * per-performer markers between consecutive items. Loading relies on call order: readItem appends
 * an item, then readItemWithValue and readItemFlags attach an ObjectList and a SelectionSet to the
 * last item kept, so they must follow the readItem for the same item. Each reader consumes its
 * bytes before checking the COUNT_RESTRICTION settings, so dropped items still leave the stream
 * aligned. Writing is split into three passes (items, extra data, tail), each over every non-null
 * item. recomputeRange pairs each performer with its equivalent in the next item and sets points,
 * positions and highlights from the performer's extra flags.
 */
package app.cast;

import app.sports.model.Point2D2;
import app.grid.GridView;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

class SegmentList extends Vector {
    /**
     * Owning file; supplies the count settings, receives replacement notices and has its
     * printedPages set during recompute.
     */
    private DrillFile route;

    public SegmentList( DrillFile segmentlist )
    {
        this.route = segmentlist;
    }
    
    void writeItems( DataOutputStream dataoutputstream )
        throws IOException
    {
        for ( int i = 0; i < this.size(); i++ )
        {
            Floorplan segment = itemAt( i );
            if ( segment != null ) {
                segment.writeTo( dataoutputstream );
            }
        }

    }

    void writeExtra( DataOutputStream dataoutputstream )
        throws IOException
    {
        for ( int i = 0; i < size(); i++ )
        {
            Floorplan segment = itemAt( i );
            if ( segment != null ) {
                segment.writeExtraTo( dataoutputstream );
            }
        }
    }

    void writeTail( DataOutputStream dataoutputstream )
        throws IOException
    {
        for ( int i = 0; i < size(); i++ )
        {
            Floorplan segment = itemAt( i );
            if ( segment != null ) {
                segment.writeTailTo( dataoutputstream );
            }
        }
    }
    
    void readItem( DrillFile route , DataInputStream datainputstream )
        throws IOException
    {
        // The item is read in full first, so the stream is positioned at the next record whether
        // or not it is kept.
        Floorplan segment = new Floorplan( route );
        segment.readFrom( route , datainputstream );
        // Items past the allowed count are read but not kept.
        if ( ( route.getSettings().getBoolean( "COUNT_RESTRICTION" ) ) && ( size() > route.getSettings().getInt( "COUNT_RESTRICTION_LIMIT" ) ) ) {
            return;
        } 
        // The check runs before adding, so with a limit of 3 items are kept while size is 0 to 3,
        // giving at most 4.
        addElement( segment );
    }

    Floorplan itemAt( int index )
    {
        // Out-of-range indexes, including -1 on an empty list, return null rather than throwing.
        if ( ( index < 0 | index >= size() ) ) {
            return null;
        }
        return (Floorplan) elementAt( index );
    }

    /**
     * Out-of-range indexes are ignored without notice; a successful replace tells the route which
     * index changed.
     */
    void setItem( Floorplan segment , int index )
    {
        if ( ( index < 0 ) || ( index >= size() ) ) {
            return;
        }
        setElementAt( segment , index );
        route.segmentReplaced( index );
    }

    void readItemWithValue( DrillFile route , DataInputStream datainputstream, int value  )
        throws IOException
    {
        // Built from the stream before the count check so its bytes are consumed even when the
        // result is discarded.
        ObjectList objlist = new ObjectList( route , datainputstream , value );
        if ( ( route.getSettings().getBoolean( "COUNT_RESTRICTION" ) ) && ( size() > route.getSettings().getInt( "COUNT_RESTRICTION_LIMIT" ) ) ) {
            return;
        }
        // Attaches to the most recently kept item; on an empty list nothing is attached.
        Floorplan segment = itemAt( size() - 1 );
        if ( segment != null ) {
            segment.objectList = objlist;
        }
    }

    void readItemFlags( DrillFile route , DataInputStream datainputstream )
        throws IOException
    {
        SelectionSet selectset = new SelectionSet( datainputstream );
        if ( ( route.getSettings().getBoolean( "COUNT_RESTRICTION" ) ) && ( size() > route.getSettings().getInt( "COUNT_RESTRICTION_LIMIT" ) ) ) {
            return;
        }
        Floorplan segment = itemAt( size() - 1 );
        if ( segment == null ) {
            return;
        }
        // Selections that don't fit the item are dropped first; a set left empty is not stored, so
        // the item's selectionSet field keeps its value.
        selectset.removeOrphanedSelections( segment );
        if ( !selectset.isEmpty() ) {
            segment.selectionSet = selectset;
        }
    }

    /**
     * With no partner this returns a copy of the performer's own screen point; otherwise the
     * truncated integer midpoint, e.g. (10,20) and (13,25) give (11,22).
     */
    private Point midpointPoint(GridView gridview, Performer performer, Performer performer1)
    {
        if ( performer1 == null ) {
            return new Point( performer.getScreenPoint( gridview ) );
        }
        Point a = performer.getScreenPoint( gridview );
        Point b = performer1.getScreenPoint( gridview );
        return new Point( ( a.x + b.x ) / 2 , ( a.y + b.y ) / 2 );
    }

    /**
     * Float average of the two model positions, e.g. (1,2) and (2,5) give (1.5,3.5); with no
     * partner, a copy of the performer's position.
     */
    private Point2D2 midpointColor( Performer performer , Performer performer1 )
    {
        if ( performer1 == null ) {
            return new Point2D2( performer.position );
        }
        Point2D2 colorA = performer.position;
        Point2D2 colorB = performer1.position;
        return new Point2D2( ( colorA.x + colorB.x ) / 2.0f , ( colorA.y + colorB.y ) / 2.0f );
    }

    public void recomputeAll( GridView gridview )
    {
        route.printedPages = 1;
        // An empty list leaves printedPages at 1 and touches no performer.
        if ( size() > 0 ) {
            recomputeRange( gridview , 0 , size() - 1 );
        }
    }

    public void recomputeRange( GridView gridview , int fromIndex , int toIndex ) {
        // Starts at 1 and becomes 2 once any performer in the range has nonzero extra flags.
        route.printedPages = 1;
        // Reversed bounds are accepted; indexes past the end give null items, which are skipped.
        if ( fromIndex > toIndex )
        {
            int i = fromIndex;
            fromIndex = toIndex;
            toIndex = i;
        }
        for ( int index = fromIndex; index <= toIndex; index++ )
        {
            Floorplan currentSegment = itemAt( index );
            // For the last item this is null, so its performers have no partner and count as
            // having moved.
            Floorplan nextSegment = itemAt( index + 1 );
            if ( currentSegment == null ) {
                continue;
            }
            int j = 0;
            while (  j < currentSegment.size() )
            {
                Performer performer = currentSegment.getItem( j );
                int k = performer.getExtraFlags();
                Performer performer1 = null;
                if ( nextSegment != null )
                {
                    performer1 = nextSegment.findEquivalent( performer );
                    // The partner's screen point is refreshed before it is used for a midpoint or
                    // copied below.
                    if ( performer1 != null ) performer1.updateScreenPoint( gridview );
                }
                boolean differentPositions = true;
                if ( performer1 != null ) {
                    differentPositions = !performer.position.equalsPoint( performer1.position );
                }
                // oddIndex picks every other item; secondHalf is true when index mod 4 is 2 or 3,
                // e.g. index 6 yes, index 5 no.
                boolean oddIndex = index % 2 == 1;
                boolean secondHalf = index % 4 > 1;
                // Zero flags clear every marker and highlight.
                if ( k == 0 )
                {
                    performer.primaryPoint = null;
                    performer.secondaryPoint = null;
                    performer.primaryHighlight = false;
                    performer.secondaryHighlight = false;
                    performer.primaryPosition = null;
                    performer.secondaryPosition = null;
                }
                else if ( differentPositions )
                {
                    // Moving performer: flag 4 with a partner puts the secondary marker at the
                    // midpoint, and without one leaves the markers as they were; flag 6 puts the
                    // primary marker on the partner for odd items that have one, and otherwise
                    // clears; any other flag clears the markers. Highlights are turned off in this
                    // branch.
                    route.printedPages = 2;
                    if ( k == 4 )
                    {
                        if ( ( performer != null ) && ( performer1 != null ) )
                        {
                            performer.primaryPoint = null;
                            performer.secondaryPoint = midpointPoint( gridview , performer , performer1 );
                            performer.primaryPosition = null;
                            performer.secondaryPosition = midpointColor( performer , performer1 );
                        }
                    }
                    else if ( k == 6 )
                    {
                        if ( ( oddIndex ) && ( performer1 != null ) )
                        {
                            performer.primaryPoint = performer1.getScreenPoint( gridview );
                            performer.secondaryPoint = null;
                            performer.primaryPosition = performer1.position;
                            performer.secondaryPosition = null;
                        }
                        else
                        {
                            performer.primaryPoint = null;
                            performer.secondaryPoint = null;
                            performer.primaryPosition = null;
                            performer.secondaryPosition = null;
                        }
                    }
                    else
                    {
                        performer.primaryPoint = null;
                        performer.secondaryPoint = null;
                        performer.primaryPosition = null;
                        performer.secondaryPosition = null;
                    }
                    performer.primaryHighlight = false;
                    performer.secondaryHighlight = false;
                }
                else {
                    // Stationary performer: markers are cleared, and highlights come from the
                    // flag: 2 on odd items lights both, 4 lights only the secondary, 6 in the
                    // second half of each group of four lights both; any other combination leaves
                    // the highlight flags unchanged.
                    route.printedPages = 2;
                    if ( ( k == 2 ) && ( oddIndex ) )
                    {
                        performer.primaryHighlight = true;
                        performer.secondaryHighlight = true;
                    }
                    if ( k == 4 )
                    {

                        performer.primaryHighlight = false;
                        performer.secondaryHighlight = true;
                    }
                    if ( ( k == 6 ) && ( secondHalf ) )
                    {
                        performer.primaryHighlight = true;
                        performer.secondaryHighlight = true;
                    }
                    performer.primaryPoint = null;
                    performer.secondaryPoint = null;
                    performer.primaryPosition = null;
                    performer.secondaryPosition = null;
                }
                j++;
            }
        }
    }
}
