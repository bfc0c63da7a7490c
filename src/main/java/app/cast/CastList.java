/*
 * Holds Annotation members in a Vector and reads and writes them as tagged binary sections: CST6
 * and CAST hold whole records, CST2 holds names, and CST3 holds positions. Each writer emits a
 * 4-byte tag, a 32-bit size counting the bytes after it, a 16-bit count, and then the records.
 * Each reader skips that size and starts at the count. sortMode records the last explicit sort,
 * and findMember binary-searches only while it is SORT_BY_ID. addMember resets it, so CST2 and
 * CST3 lookups work on any order but are fastest right after a load, which sorts by ID. The same
 * members also feed label and name searches, a pair-based fuzzy match, and a tiered resolveMember.
 */
package app.cast;

import app.grid.GridView;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CastList extends Vector {
    // Sorts are separate, explicit operations; the current
    // sort order decides how members are looked up by ID.

    private final int SORT_UNSORTED = 0,
                      SORT_BY_ID = 1,
                      SORT_BY_NAME = 2,
                      SORT_BY_CASE = 3,
                      SORT_BY_INTERNAL = 4;

  /** Records how the list is currently sorted **/
    private int sortMode = SORT_UNSORTED;

   public CastList() {}

   /**
    * Reads a CST6-style body (size, count, records built with the stream constructor) and then
    * sorts by ID, so that findMember can use binary search afterwards.
    */
   public CastList(DataInputStream in) throws java.io.IOException {
      clear();
      in.readInt();
      
      // The count is a signed short, so a negative value simply runs the loop zero times.
      short listLength = in.readShort(); 
      for (short i=0; i<listLength; ++i)
         addMember(new Annotation(in));   
         
      // addMember left sortMode unsorted, so this sort is what enables binary lookup.
      sortById();
   }



    //==============================================================
    // Cast Format (CST6)
    //==============================================================

    private int measureCst6() {
        // Starts at 2 for the 16-bit count, then adds each member's byteSize; the tag and the size
        // field are not included.
        int size = 2;
        for (int i = 0; i<size(); i++)
            size += getMember(i).byteSize();
        return size;
    }

    public void writeCst6(DataOutputStream out) throws IOException {
        out.writeBytes("CST6");
        // The size must describe exactly what writeRecord produces, because it is computed from
        // byteSize rather than counted while writing.
        out.writeInt(measureCst6());

        int count = size();
        out.writeShort(count);
        for (int i=0; i<count; i++)
            getMember(i).writeRecord(out);
    }



    //==============================================================
    // Cast Format (CAST)
    //==============================================================

    public static CastList readCast(DataInputStream in)
                                throws java.io.IOException {
        // Same flow as the stream constructor, but each record is built with Annotation.read, the
        // counterpart of write used by writeCast.
        CastList bundle = new CastList();
        in.readInt();
        short listLength = in.readShort();
        for (int i=0; i<listLength; i++)
            bundle.addMember(Annotation.read(in));   
        bundle.sortById();
        return bundle;
    }

    public void writeCast(DataOutputStream out) throws IOException {
        out.writeBytes("CAST");
        out.writeInt(measureCast());
        
        int count = size();
        out.writeShort(count);
        for (int i=0; i<count; i++)
            getMember(i).write(out);
    }

    private int measureCast() {
        // Counts the 2-byte count plus each member's serializedLength, mirroring measureCst6 for
        // the CAST records.
        int size = 2;
        for (int i = 0; i<size(); i++)
            size += getMember(i).serializedLength();        
        return size;
    }



    //==============================================================
    // Member Names Format (CST2)
    //==============================================================
    //
    //   bytes 0-3:  4 character file identifier: "CST2" (0x43535432)
    //   bytes 4-7:  total bytes to follow (32 bit int)
    //   bytes 8-9:  total records to follow (16 bit int)
    //
    //      bytes 0-1:  performer ID (16 bit int)
    //      byte 2   :  name length (8 bit char)
    //      bytes 3+ :  name text (8 bit characters)
    //
    //==============================================================

    private int measureCst2() {
        // Each record is 2 bytes of ID, 1 length byte, then the name characters; comments "Al" and
        // "" give 2 + (3+2) + (3+0) = 10.
        int size = 2;
        for (int i = 0; i<size(); i++)
            size += 3 + ((Annotation)getMember(i)).getComment().length();
        return size;
    }

    /**
     * Names are applied to members that are already in the list; records whose ID matches no
     * member are read and dropped.
     */
    public void readNames(DataInputStream in) throws IOException {
        in.readInt();       // skip length value
        short listLength = in.readShort();
        for (int i=0; i<listLength; i++) {
            short memberId = in.readShort();
            // The length is an unsigned byte, so a name holds 0 to 255 characters, each read as an
            // unsigned byte.
            int nameLen = in.readUnsignedByte();
            StringBuffer loadName = new StringBuffer(nameLen);
            for (int c=0; c<nameLen; c++) {
                int f = in.readUnsignedByte();
                loadName.append( (char)(f) );   
            }
            Annotation cm = findMember(memberId);
            if (cm != null) cm.setComment(loadName.toString());    
        }
    }

    public void writeCst2(DataOutputStream out) throws IOException {
        // The section is skipped only when every comment is empty; otherwise every member is
        // written, including those with empty comments.
        if (! hasNames()) return;

        int length = measureCst2();
        int count = size();
     
        out.writeBytes("CST2");	
        out.writeInt(length);
             
        out.writeShort(count);
        for (int i=0; i<count; i++){
            Annotation cm = (Annotation)getMember(i);
            String cmName = cm.getComment();
            int thisLen = cmName.length();
         
            out.writeShort(cm.getCode());
            out.writeByte(thisLen);         
            for (int c=0; c<thisLen; c++)
                out.writeByte((byte)(cmName.charAt(c)) );            
        }
    }           



    //==============================================================
    // Member Positions Format (CST3)
    //==============================================================
    //
    //   bytes 0-3:  4 character file identifier: "CST3" (0x43535433)
    //   bytes 4-7:  total bytes to follow (32 bit int)
    //   bytes 8-9:  total records to follow (16 bit int)
    //
    //      bytes 0-1:  performer ID (16 bit int)
    //      bytes 2-3:  member position (16 bit int)
    //
    //==============================================================

    public void readMemberNumbers(DataInputStream in) 
                                throws IOException {
       // Like readNames, positions are set only on members already present with a matching ID.
       in.readInt();       // skip length value
       short listLength = in.readShort();
       
       for (int i=0; i<listLength; i++) {
          short memberId = in.readShort();
          short memberPlace = in.readShort();
          Annotation cm = findMember(memberId);
          if (cm != null)
            cm.setPosition(memberPlace);    
       } 
    }

    public void writeCst3(DataOutputStream out) throws IOException {
        // Gated on the same non-empty-comment test as CST2, not on the positions themselves.
        if (! hasNames()) return;

        // Each record is two shorts (ID and position), so 3 members give 2 + 4*3 = 14.
        int length = 2 + 4 * size();
        int count = size();
     
        out.writeBytes("CST3");	
        out.writeInt(length);
             
        out.writeShort(count);
        for (int i=0; i<count; i++) {
            Annotation cm = (Annotation)getMember(i);
            out.writeShort(cm.getCode());
            out.writeShort(cm.getPosition());
        }
    }




    //==============================================================
    // Name Helper Functions
    //==============================================================

    public boolean hasNames() {
        // Returns at the first non-empty comment; an empty list returns false.
        for (int i=0; i<size(); i++)
            if (((Annotation)getMember(i)).getComment().length() > 0)
                return true;
        return false;
    }

    public String[] getDistinctNames() {
       // Removes duplicates case-insensitively and keeps the first spelling and its list order;
       // comments "Drum", "drum", "Flag" give {"Drum", "Flag"}. Empty comments are skipped.
       Vector distinctNames = new Vector();
       for (int i=0; i<size(); i++) {
          String nextName = ((Annotation)getMember(i)).getComment();
          if (nextName.length() > 0) {

             boolean foundDup = false;
             for (int d=0; d<distinctNames.size(); d++) {
                String testName = (String) distinctNames.elementAt(d);
                if (testName.equalsIgnoreCase(nextName))
                   foundDup = true;
             }

             if (! foundDup)
                distinctNames.addElement(nextName);
          }
       }
       String set[] = new String[ distinctNames.size() ];
       distinctNames.copyInto(set);
       return set;
    }




    //==============================================================
    // Basic Member Get/Search Functions
    //==============================================================    		

    public Annotation getMember(int i) {
       // Returns null for any index out of range instead of throwing, as elementAt would.
       return (i < 0 | i >= size()) ? null :
              (Annotation) elementAt(i);
    }

    public Annotation findSameId(Annotation sample) {
      // Matches on the sample's code through findMember, so it honours the current sortMode.
      return findMember(sample.getCode());
    }


    /** Adds a new member to the list **/
    public void addMember(Annotation m) {
        // Appending can break ID order, so the next line drops back to linear lookup.
        add(m);
        sortMode = SORT_UNSORTED;
    }

   /** Finds a member by performer ID in an unsorted array **/
   public Annotation findByIdLinear(short pid) {
      // Returns the first member in current list order whose code equals pid, or null.
      int len = size();
      for (int i=0; i<len; i++){
         if (getMember(i).getCode() == pid)
            return getMember(i);
      }
      return null;  
   }	

	/** Finds a member by performer ID in a sorted array **/
   public Annotation findByIdBinary(short pid) {
      // Requires ascending order by code. An empty list makes upper -1, so the loop never runs and
      // null is returned.
      boolean match = false;
      int lower = 0, upper = size()-1;
      int mid = (upper+lower) >> 1;
   
      // mid is recomputed after each step, so after a match it still indexes the hit; for codes
      // [3,5,9] and pid 9, mid 1 moves lower to 2, then mid 2 matches.
      while (!match && upper >= lower) { 
         short midId = getMember(mid).getCode();
                        
         if (pid == midId) 
            match = true;
         else if (pid < midId) 
            upper = mid - 1;
         else
            lower = mid + 1;
         
         mid = (upper+lower) >> 1;		
      }

      return  match ? getMember(mid) : null;
   }

   /** Finds a member by performer ID regardless of sorting **/
   public Annotation findMember(short pid) {
      // Only SORT_BY_ID selects binary search; every other mode, including name sorts, scans
      // linearly.
      return (sortMode == SORT_BY_ID) ? 
             findByIdBinary(pid) :
             findByIdLinear(pid);  
   }

    /** Sorts the cast members by ID **/
    private void quickSortById(int lowIdx, int highIdx) {
        // Partitions around the code of the middle element. lo advances to the first code not
        // below the pivot, hi retreats past codes above it, and the pair is swapped until the
        // indices cross. The two sides are then sorted recursively.
        int lo = lowIdx, hi = highIdx;       
        if (lowIdx >= highIdx) return;

        // the midpoint pivot value
        short midValue = ((Annotation)getMember( (lowIdx+highIdx) >> 1)).getCode();

        // find something not smaller than the midValue on the left
        while(true) {			
             // The pivot is held as a short value, so swaps that move the pivot element do not
             // change what is compared against.
             if ( ((Annotation)getMember(lo)).getCode() >= midValue) {
                while (((Annotation)getMember(hi)).getCode() > midValue )
                    hi--;
                if (lo <= hi) {
                    Annotation temp = getMember(lo); 
                    setElementAt(getMember(hi), lo); 
                    setElementAt(temp, hi);
                    lo++; hi--;
                }
                if (lo > hi) break;
              } 
              else 
                  lo++;
        }
        // After the crossing, lowIdx..hi holds codes not above the pivot and lo..highIdx holds
        // codes not below it.
        quickSortById(lowIdx, hi);
        quickSortById(lo, highIdx); 
    }

    /** Creates a string representing the member internal label **/
    private StringBuffer padLeftInternal(int idx) {
        // Right-aligns the label in 8 characters; "A12" becomes five spaces then "A12". Longer
        // labels are left as they are.
        StringBuffer padMe = new StringBuffer( 
            ((Annotation)getMember(idx)).getLabel());
        int len = padMe.length();
        for (int p=len; p<8; p++)
            padMe.insert(0, ' ');
        return padMe;
    }

    /** Creates a string representing the member name **/
    private StringBuffer padRightCase(int idx) {
        // Left-aligns the name in 30 characters by appending spaces; longer names are not cut.
        StringBuffer padMe = new StringBuffer( 
            ((Annotation)getMember(idx)).getName());
        int len = padMe.length();
        for (int p=len; p<30; p++)
            padMe.append(' ');
        return padMe;
    }
    
    /** Gets the member symbol character **/
    private char getSymbol(int idx) {
        return ((Annotation)getMember(idx)).placeholder;
    }

    /** makes a padded key string starting with member name **/
    private String buildNameKey(int idx) {        
        // Name, symbol, then label, so a case-insensitive compare orders by name and breaks ties
        // by symbol and then label. This holds only while names fit in 30 and labels in 8, since
        // longer values shift the later fields.
        StringBuffer nameStr = padRightCase(idx);     
        nameStr.append( getSymbol(idx) );               
        nameStr.append( padLeftInternal(idx) );
        return nameStr.toString();
    }

    /** makes a padded key string starting with internal label **/
    private String buildInternalKey(int idx) {        
        // Label first, then symbol, then name; this is the key used by sortByCase.
        StringBuffer nameStr = padLeftInternal(idx);     
        nameStr.append( getSymbol(idx) );               
        nameStr.append( padRightCase(idx) );
        return nameStr.toString();
    }

    /** makes a padded key string starting with the symbol **/
    private String buildSymbolKey(int idx) {        
        char symbol = getSymbol(idx);
        StringBuffer nameStr = padLeftInternal(idx);     
        nameStr.append( padRightCase(idx) ); 
        // Symbol first, then label and name; this is the key used by sortByInternal.
        nameStr.insert(0, symbol );
        return nameStr.toString();
    }

    /** Sorts the cast members by name **/
    private void quickSortByNameKey(int lowIdx, int highIdx) {
        // Same partition scheme as quickSortById, but on key strings compared ignoring case. Each
        // key is rebuilt on every comparison, and only the pivot key is built once.
        int lo = lowIdx, hi = highIdx;        
        if (lowIdx >= highIdx) return;

        // the midpoint pivot value
        String midValue = buildNameKey( (lowIdx+highIdx) >> 1);

        while(true) {           
            if ( buildNameKey(lo).compareToIgnoreCase(midValue) >= 0) {					
                while (buildNameKey(hi).compareToIgnoreCase(midValue) > 0 )
                    hi--;					
                if (lo <= hi) {
                    Annotation temp = getMember(lo); 
                    setElementAt(getMember(hi), lo); 
                    setElementAt(temp, hi);
                    lo++; hi--;
                }
                if (lo > hi) break;
             } 
             else
                  lo++;
        }
        quickSortByNameKey(lowIdx, hi);
        quickSortByNameKey(lo, highIdx); 
    }

    /** Sorts the cast members by internal label **/
    private void quickSortByCaseKey(int lowIdx, int highIdx) {
        // Orders members by the label-first key from buildInternalKey, using the same partition
        // loop.
        int lo = lowIdx, hi = highIdx;       
        if (lowIdx >= highIdx) return;

        // the midpoint pivot value
        String midValue = buildInternalKey((lowIdx+highIdx) >> 1); 

        while(true) {			
          if ( buildInternalKey(lo).compareToIgnoreCase(midValue) >= 0) {		
               while (buildInternalKey(hi).compareToIgnoreCase(midValue) > 0 )
                     hi--;
            if (lo <= hi) {
                Annotation temp = getMember(lo); 
                setElementAt(getMember(hi), lo); 
                setElementAt(temp, hi);
            lo++; hi--;
            }
            if (lo > hi) break;
          } 
          else
               lo++;
        }
        quickSortByCaseKey(lowIdx, hi);
        quickSortByCaseKey(lo, highIdx);
    }

    /** Sorts the cast members by symbol type **/
    private void quickSortByInternalKey(int lowIdx, int highIdx) {
        // Orders members by the symbol-first key from buildSymbolKey, using the same partition
        // loop.
        int lo = lowIdx, hi = highIdx;       
        if (lowIdx >= highIdx) return;

        // the midpoint pivot value
        String midValue = buildSymbolKey((lowIdx+highIdx) >> 1); 

        while(true) {			
          if ( buildSymbolKey(lo).compareToIgnoreCase(midValue) >= 0) {		
               while (buildSymbolKey(hi).compareToIgnoreCase(midValue) > 0 )
                     hi--;
            if (lo <= hi) {
                Annotation temp = getMember(lo); 
                setElementAt(getMember(hi), lo); 
                setElementAt(temp, hi);
            lo++; hi--;
            }
            if (lo > hi) break;
          } 
          else
               lo++;
        }
        quickSortByInternalKey(lowIdx, hi);
        quickSortByInternalKey(lo, highIdx);
    }


    public void sortById() {
        // An empty list calls quickSortById(0, -1), which returns at once; the mode is still set
        // to SORT_BY_ID.
        quickSortById(0, size()-1);
        sortMode = SORT_BY_ID;
    }

    public void sortByName() {
        // After this sort, findMember falls back to linear search, because ID order is no longer
        // assumed.
        quickSortByNameKey(0, size()-1);
        sortMode = SORT_BY_NAME;
    }

    public void sortByCase() {
        quickSortByCaseKey(0, size()-1);
        sortMode = SORT_BY_CASE;
    }
    
    public void sortByInternal() {
        quickSortByInternalKey(0, size()-1);
        sortMode = SORT_BY_INTERNAL;
    }

    /** Removes any members who have been marked empty **/
    public boolean removeDeleted() {
         // Walks from the end, so removing an element never shifts an index still to be visited.
         // Removal keeps the relative order, so sortMode stays valid.
         boolean itemsRemoved = false;
         for (int i=size()-1; i >= 0 ; i--){
            Annotation nextGone = getMember(i);
            if (nextGone.isEmpty()) {
               itemsRemoved = true;
               remove(nextGone);
            }
         }
         return itemsRemoved;
    }

    /** Merges another cast list into this one **/
    public void merge(CastList adding) {
       int end = adding.size();
       for (int i=0; i<end; i++) {
          Annotation sample = adding.getMember(i);
          // After an earlier addMember the mode is unsorted, so this lookup scans linearly and
          // also sees members added in this loop.
          Annotation existing = findSameId(sample);
   
          if (existing == null) {
             // Unmatched incoming members are added as the same objects, shared with the other
             // list; empty ones are ignored. Matched ones are updated in place with copyFrom.
             if (! sample.isEmpty())
                addMember(sample);	
          }
          else
             existing.copyFrom(sample);	
          }
       // Restores ID order and binary lookup after the appends.
       sortById();
    }	        




    //==============================================================
    // Drawing Functions
    //==============================================================

    public void drawNames(Graphics g, GridView gview, 
                        Performer actor, 
                        int fontSize, boolean fill) 
    {
       // Draws nothing when no member has the performer's ID.
       Annotation cm = findMember(actor.getPerformerId());
       if (cm != null)
          cm.drawLabel(g, gview, actor, fontSize, fill);
    }

    public void drawNames(Graphics g, GridView gview, 
                        Performer actor, boolean black) 
    {
       Annotation cm = findMember(actor.getPerformerId());
       if (cm != null)
          cm.drawOutlined(g, gview, actor, black);
    }





    //==============================================================
    // Search Functions
    //==============================================================

    /** Finds cast members that match a string in the internal name **/
    public Annotation findByName(String sample) {
       String check;
       for (int i=0; i<size(); i++) {
          // First member whose label equals sample ignoring case; sample must be non-null once the
          // list has members.
          if ((check = getMember(i).getLabel()) != null
               && (sample.compareToIgnoreCase(check) == 0) )
             return getMember(i);
       }
       return null;
    }

    /** Finds cast members that start with an internal name **/
    public Annotation[] findAllByNamePrefix(String sample) {
       Vector collect = new Vector();
       Annotation next;
   	
       // Both sides are upper-cased for a case-insensitive prefix test. An empty sample matches
       // every member, and results follow current list order.
       sample = sample.toUpperCase();
       for (int i=0; i<size(); i++) {
          next = getMember(i);
          if (getMember(i).getLabel().toUpperCase().startsWith(sample))
             collect.addElement(next);
       }
   
       Annotation[] findThese = new Annotation[collect.size()];
       collect.copyInto(findThese);
       return findThese;
    }

    /** Finds the first cast member that starts with a case name **/
    public Annotation findByCaseName(String input) {
       String caseName;
       // Returns the first name-prefix match in current list order, so the result depends on how
       // the list was last sorted.
       input = input.toUpperCase();
       for (int i=0; i<size(); i++) {
          caseName = getMember(i).getName();
          if (caseName != null 
              && caseName.toUpperCase().startsWith(input))
             return getMember(i);
       }
       return null;
    }

    /** Finds cast members that start with a case name **/
    public Annotation[] findAllByCasePrefix(String sample) {
    	
   		Vector collect = new Vector();
   		Annotation next;

		// A null sample yields an empty array rather than an exception.
		if (sample != null) {
   		   sample = sample.toUpperCase();
   		   for (int i=0; i<size(); i++) {
   		      next = getMember(i);
   		      if (next.getName()
   		           .toUpperCase()
   		           .startsWith(sample))
   		         collect.addElement(next);
   		   }
        }

        Annotation[] findThese = new Annotation[collect.size()];
        collect.copyInto(findThese);
        return findThese;
    }

    /** Finds cast members that match a string in the internal name 
     *  and type symbol character
     * */
    public Annotation findByNameAndSymbol(char name, String sample) {

       char typify;
       Annotation check;
       for (int i=0; i<size(); i++) {
           check = getMember(i);
           String matchme = check.getLabel();
           typify = check.placeholder;      
           
          // The char parameter is compared against each member's placeholder; the label must also
          // match sample ignoring case.
          if ( matchme != null
                 && (sample.equalsIgnoreCase(matchme)) 
                 && (typify == name) )
             return check;
       }
       return null;
    }


    /** Finds cast members whose names share most of their
     *  two-letter pairs with the input.
     * */
    public Annotation[] findSimilar(String input) {
       Vector collect = new Vector();
   	 	
   	   if (input != null) {

   	      // Scores each member by how many adjacent letter pairs of its upper-cased name occur
   	      // anywhere in the upper-cased input.
   	      input = input.toUpperCase();
   	      Annotation check;
   	      String check2;
   	      int score, tscore;
   			
   	      for (int i=0; i<this.size(); i++) {
   	         check = getMember(i);
   	         check2 = check.getName().toUpperCase();
   				
   	         score = 0;
   	         // A name of length n has n-1 pairs; names of 0 or 1 characters score 0 and can never
   	         // pass the test below.
   	         tscore = check2.length() - 1;
   	         for (int c=0; c<tscore; c++) 
   	            if (input.indexOf(check2.substring(c,c+2)) != -1)
   	              score++;
   		
   	         // Kept only when more than half the name's characters are covered. Input "MARCH"
   	         // against "ARCH" finds AR, RC and CH, so 6 > 4 and it is kept. Against "MARK" it
   	         // finds MA and AR, so 4 > 4 fails.
   	         if (score*2 > check2.length())
   	            collect.addElement(check);
   	      }	
   	   }
   	
   	   Annotation[] findThese = new Annotation[collect.size()];
   	   collect.copyInto(findThese);
   	   return findThese;   
    }


    //==============================================================
    // Recovery Functions
    //==============================================================

    /** Relinks the member symbols from the given file **/
    public void relink(DrillFile refWith) { 
       Annotation next;
       // Sorting by ID first leaves the list ready for binary lookup. Each placeholder is then
       // replaced by refWith.getColorName for that member's code.
       sortById();
       for (int i=0; i<size(); i++) {
         next = getMember(i);
         next.placeholder = refWith.getColorName(next.getCode());
      }
    }

    /** Finds the best matching member **/
    public Annotation resolveMember(Annotation check, String ref) {

       // indexOf uses equals, so a member already in the list is returned unchanged.
       if (indexOf(check) != -1) return check;

       Annotation[] hits;
       // A member with the same code is tried first, with tests that loosen step by step: same
       // name, name equal to ref, same label and placeholder, then same label alone.
       Annotation samePerf= findMember(check.getCode());
       Annotation nextCheck;

       if (samePerf != null){
           // check for exact perf match + exact case name match
           if (samePerf.getName().equalsIgnoreCase(check.getName()))
              return samePerf;

           if (ref!= null)
              // check for case name match against the reference name
              if (samePerf.getName().equalsIgnoreCase(ref))
                 return samePerf;

           // check label and placeholder
           if (samePerf.getLabel().equalsIgnoreCase(check.getLabel())
              && samePerf.placeholder == check.placeholder)
                 return samePerf;

           // check just the label
           if (samePerf.getLabel().equalsIgnoreCase(check.getLabel()))
              return samePerf;
       }

       // Falls back to fuzzy name matches. Among them it prefers the same code, then the same
       // label and placeholder, then the same label alone, and accepts a lone hit as the answer.
       hits = findSimilar(check.getName());
       for (int i=0; i<hits.length; i++) {
          nextCheck = hits[i];   
          if (check.getCode() == nextCheck.getCode()) 
            return nextCheck;       
       }		
       for (int i=0; i<hits.length; i++){
          nextCheck = hits[i];       
          if (check.getLabel().equalsIgnoreCase(nextCheck.getLabel())
              & check.placeholder == nextCheck.placeholder)
             return nextCheck;
       }
       for (int i=0; i<hits.length; i++){
           nextCheck = hits[i];
           if (check.getLabel().equalsIgnoreCase(nextCheck.getLabel()))
              return nextCheck;
       }	
       if (hits.length == 1) return hits[0];
		
		
		// With a ref, hits are replaced by fuzzy matches on ref, and only a same-code hit is taken
		// here. Without a ref, hits keeps the name-based results for the loops below.
		if (ref != null){			
			hits = findSimilar(ref);
       		for (int i=0; i<hits.length; i++) {
          		nextCheck = hits[i];   
          		if (check.getCode() == nextCheck.getCode()) 
            		return nextCheck;       
       		}
		}		

       // These label tests and the lone-hit test run on whichever hit set the ref step left in
       // place.
       for (int i=0; i<hits.length; i++){
          nextCheck = hits[i];
          if (check.getLabel().equalsIgnoreCase(nextCheck.getLabel())
              & check.placeholder == nextCheck.placeholder)
             return nextCheck;
       }
       for (int i=0; i<hits.length; i++) {
          nextCheck = hits[i];
          if (check.getLabel().equalsIgnoreCase(nextCheck.getLabel()))
             return nextCheck;
       }	
       if (hits.length == 1) return hits[0];

       // No tier produced a match.
       return null;
    }


}
