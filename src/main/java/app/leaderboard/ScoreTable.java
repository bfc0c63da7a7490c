/*
 * Maps each leaderboard time key, as a decimal string, to a Vector of ScoreEntry objects sorted by
 * descending score. loadLimited rebuilds the map from a remote listing, keeps one entry per time
 * and id, sorts, trims and writes it to the ini file through save; restore reads that file back
 * and accepts it only if its stored check key matches. Record keys of expired and superseded
 * entries feed buildCleanupTask, which turns them into FTP removal tasks. Cast-list ini files
 * under the directory supply player names and titles.
 */
package app.leaderboard;

import app.account.Account;
import app.auth.errors.FtpCommand;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.ItemList;
import app.auth.errors.RemoteFile;
import app.auth.errors.TransferJob;
import app.util.FileUtil;
import app.util.IniFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ScoreTable extends Hashtable {
  /**
   * directory holds the cast-list subfolders; iniFile is the local cache written by save and read
   * by restore.
   */
  private String directory,iniFile;
  private long lastSyncTime=0;
  /**
   * Record keys of entries dropped by loadLimited because another record had the same time and id
   * with a higher or equal score.
   */
  private Vector duplicates=new Vector();

  public static String SCRIPT_EXTENSION=".scr";

  public ScoreTable(String directory,String iniFile){
    this.directory=directory;
    this.iniFile=iniFile;
  }


  /**
   * Searches each subfolder whose name starts with + for a masterCastList.ini listing timeKey
   * under FILES, then returns the id's name from that file's :timeKey section; empty string when
   * no folder or file matches.
   */
  String findName(String timeKey,short id){
    String[] list=(new File(directory)).list();
    String xlFile;
    IniFile xl;
    String r;

    if(list==null) return "";

    for(int i=0;i<list.length;i++){
      if(list[i].startsWith("+")){
        xlFile=directory+"/"+list[i]+"/masterCastList.ini";
        xl=new IniFile(xlFile);
        r=xl.getValue("FILES",timeKey,null);
        if(r!=null) return xl.getValue(":"+timeKey,String.valueOf(id),"");
      }
    }
    return "";
  }

  String findNameByKey(long keyTime,short id){
    return findName(Long.toString(keyTime),id);
  }

  /**
   * Swaps any later entry with a higher score into place, an O(n²) exchange sort that does not
   * keep equal scores in their original order.
   */
  private void sortByScoreDesc(Vector list){
    int i,j,listsize=list.size();
    Object swap;

    for(i=0;i<listsize;i++)
      for(j=i+1;j<listsize;j++)
        if(((ScoreEntry)list.elementAt(i)).getScore()<((ScoreEntry)list.elementAt(j)).getScore()){
          swap=list.elementAt(i);
          list.setElementAt(list.elementAt(j),i);
          list.setElementAt(swap,j);
        }
  }
  private void sortAll(){
    Enumeration k=keys();

    while(k.hasMoreElements()) sortByScoreDesc((Vector)get((String)k.nextElement()));
  }
  /**
   * Cuts every list to at most the given count; with lists already sorted this keeps the top
   * scores.
   */
  private void trimTo(int time){
    Enumeration k=keys();
    Vector list;

    while(k.hasMoreElements()){
      list=(Vector)get((String)k.nextElement());
      if(list.size()>time) list.setSize(time);
    }
  }

  public long getLastSyncTime(){ return lastSyncTime; }
  /**
   * Creates and stores an empty list for an unknown key, so lookups through it also add that key
   * to the table.
   */
  public Vector entriesFor(String key){
    Vector total;
    total=(Vector)get(key);
    if(total==null) put(key,total=new Vector());
    return total;
  }
  public Vector entriesForTime(long time){
    return entriesFor(Long.toString(time));
  }
  public String[] getRecordKeys(String key){
    Vector list;
    int i;

    list=entriesFor(key);
    String[] entries=new String[list.size()];
    for(i=0;i<list.size();i++){
      entries[i]=((ScoreEntry)list.elementAt(i)).getRecordKey();
    }
    return entries;
  }
  public String[] getDuplicates(){
    String[] keys=new String[duplicates.size()];
    duplicates.copyInto(keys);
    return keys;
  }
  public ScoreEntry getEntryByTime(long time,int id){
    return findEntry(Long.toString(time),id);
  }
  public ScoreEntry findEntry(String key,int id){
    Vector total;
    ScoreEntry entry;
    total=entriesFor(key);
    for(int i=0;i<total.size();i++){
      entry=(ScoreEntry)total.elementAt(i);
      if(entry.getId()==id) return entry;
    }
    return null;
  }

  public void load(ItemList list){
    loadLimited(list,32767);
  }
  /**
   * Clearing first makes this a full rebuild; the sync time is taken before the listing is
   * processed.
   */
  public void loadLimited(ItemList list,int maxSize){
    ScoreEntry entry,entry2;
    RemoteFile item;
    Vector total;

    duplicates.removeAllElements();

    lastSyncTime=System.currentTimeMillis();
    clear();

    for(int i=0;i<list.size();i++){
      item=list.getItem(i);
      // Only script records count; each becomes an entry whose name the cast lists resolve.
      if(FileUtil.hasExtension(item.getName(),SCRIPT_EXTENSION)){
        entry=new ScoreEntry(this,item);
        entry2=getEntryByTime(entry.getTime(),entry.getId());
        if(entry2==null){ //this is new score entry
          entriesForTime(entry.getTime()).add(entry);
        } else {
          // The higher score replaces the old entry at the same index, and whichever record loses
          // is queued in duplicates; a tie keeps the earlier one.
          if(entry2.getScore()<entry.getScore()){ //update the score entry
            total=entriesForTime(entry.getTime());
            total.setElementAt(entry,total.indexOf(entry2));
            duplicates.add(entry2.getRecordKey());
          } else {
            duplicates.add(entry.getRecordKey());
          }
        }
      }
    }
    // Sorting must precede trimming so the cut drops the lowest scores.
    sortAll();
    trimTo(maxSize);

    save();
  }

  public ScoreEntry[] getUnresolvedEntries(String leaderBoardKey){
    Vector total,unresolvedEntries=new Vector();
    ScoreEntry entry;
    ScoreEntry[] ret;

    total=entriesFor(leaderBoardKey);
    for(int i=0;i<total.size();i++){
      entry=(ScoreEntry)total.elementAt(i);
      if(entry.isUnresolved()){
        unresolvedEntries.addElement(entry);
      }
    }

    ret=new ScoreEntry[unresolvedEntries.size()];
    unresolvedEntries.copyInto(ret);

    return ret;
  }

  public ScoreEntry[] getAllEntries(){
    Vector total=new Vector();
    Enumeration k=keys();
    ScoreEntry best;

    while(k.hasMoreElements()){
      best=getBest((String)k.nextElement());
      if(best!=null) total.add(best);
    }

    ScoreEntry[] failureByDefault=new ScoreEntry[total.size()];

    total.copyInto(failureByDefault);

    return failureByDefault;
  }

  /**
   * Rewrites the cache: a :key section per time with id = score:name:group, null values written as
   * text, plus the Download time and the sum of keyValue over all entries as the check key.
   */
  public void save(){
    long checkKey=0;
    IniFile ini;
    Enumeration k;
    String key;
    Vector total;
    ScoreEntry entry;

    try {
      ini=new IniFile(iniFile);

      ini.clear();

      k=keys();

      while(k.hasMoreElements()){
        key=(String)k.nextElement();
        total=(Vector)get(key);
        for(int i=0;i<total.size();i++){
          entry=(ScoreEntry)total.elementAt(i);
          if(entry.getName()!=null){
            ini.putValue(":"+key,entry.idString(),new StringBuilder(String.valueOf(entry.getScore())).append(":").append(entry.getName()).append(":").append(entry.getGroup()).toString());
          } else {
            ini.putValue(":"+key,entry.idString(),new StringBuilder(String.valueOf(entry.getScore())).append(":(no name):(no group)").toString());
          }
          // Example: entries id 3 score 10 and id 5 score 20 give a check key of 38.
          checkKey+=entry.keyValue();
        }
      }

      ini.setLong("Download","Time",lastSyncTime);
      ini.setLong("Download","Key",checkKey);

      ini.saveIfModified();
    } catch(IOException e){e.printStackTrace();}
  }

  public boolean restore(){
    long checkKey;
    try {
      String timeText,idText,value;
      long keyTime;
      String name,group;
      IniFile ini;
      String[] sections;
      ScoreEntry entry;
      int i,score,id,j,k,pos;
      String[] keys;

      clear();

      ini=new IniFile(iniFile);

      lastSyncTime=ini.getLong("Download","Time",0);
      sections=ini.getSections();
      checkKey=ini.getLong("Download","Key",0);
      for(i=0;i<sections.length;i++){
        if(sections[i].startsWith(":")){
          timeText=sections[i].substring(1);
          keyTime=Long.parseLong(timeText);
          keys=ini.getKeys(sections[i]);
          for(k=0;k<keys.length;k++){
            idText=keys[k];
            // A missing value defaults to a single colon, which lacks a second colon and so yields
            // score 0 with empty name and group.
            value=ini.getValue(sections[i],idText,":");
            name="";
            group="";
            id=Integer.parseInt(idText);
            score=0;
            //extract information
            pos=value.indexOf(":");

            // Both colons are needed before any field is parsed; the group keeps everything after
            // the second colon.
            if(pos!=-1){
              j=value.indexOf(":",pos+1);
              if(j!=-1){
                score=Integer.parseInt(value.substring(0,pos));
                name=value.substring(pos+1,j);
                group=value.substring(j+1);
              }
            }

            entry=new ScoreEntry(this,name,group,id,keyTime,score);
            entriesFor(timeText).add(entry);
            // Subtracting each restored keyValue from the stored key must end at zero, e.g. 38
            // minus 13 minus 25.
            checkKey-=entry.keyValue();
          }
        }
      }
    } catch(NumberFormatException e){checkKey=-1;}
    // the stored key must match the sum of all entries
    if(checkKey!=0){
      // A bad number or wrong sum discards everything loaded, so the caller gets an empty table
      // and false.
      clear();
      return false;
    }
    sortAll();
    return true;
  }

  /**
   * Matches the name ignoring case and returns the first match's score in list order, or -1 when
   * none matches.
   */
  public int scoreOf(String key,String name){
    Vector total;
    ScoreEntry entry;

    total=entriesFor(key);
    for(int i=0;i<total.size();i++){
      entry=(ScoreEntry)total.elementAt(i);
      if(entry.getName()!=null&&entry.getName().equalsIgnoreCase(name)){
        return entry.getScore();
      }
    }
    return -1;
  }
  public int scoreOfTime(long gameTime,String name){
    return scoreOf(Long.toString(gameTime),name);
  }
  /**
   * Starts the lead at 0, so only positive scores qualify and the first of equal top scores wins;
   * null if none is positive.
   */
  public ScoreEntry getBest(String key){
    Vector total;
    ScoreEntry best=null,entry;
    int curLead=0;

    total=entriesFor(key);
    for(int i=0;i<total.size();i++){
      entry=(ScoreEntry)total.elementAt(i);
      if(entry.getScore()>curLead){
        curLead=entry.getScore();
        best=entry;
      }
    }
    return best;
  }

  /**
   * Same folder scan as findName, reading the TITLES section; null when no file has the key, empty
   * string when the directory can't be listed.
   */
  public String getTitle(String timeKey){
    String[] list=(new File(directory)).list();
    String xlFile;
    IniFile xl;

    if(list==null) return "";

    for(int i=0;i<list.length;i++){
      if(list[i].startsWith("+")){
        xlFile=directory+"/"+list[i]+"/masterCastList.ini";
        xl=new IniFile(xlFile);
        String r=xl.getValue("TITLES",timeKey,null);
        if(r!=null) return r;
      }
    }
    return null;
  }
  public String getTitleByTime(long time){
    return getTitle(Long.toString(time));
  }
  public int countEntries(String key){
    Vector total;
    total=entriesFor(key);
    return (total==null) ? 0 : total.size();
  }
  public boolean isBestNamed(String key,String name){
    ScoreEntry best=getBest(key);
    return (best==null||best.getName()==null) ? false : best.getName().equalsIgnoreCase(name);
  }

  /**
   * Checks every entry of every key with isOlderThanDays and gathers their record keys.
   */
  public String[] getExpiredRecords(int days){
    Vector toBeRemoved=new Vector();
    Vector total;
    ScoreEntry entry;
    Enumeration k=keys();

    while(k.hasMoreElements()){
      total=entriesFor((String)k.nextElement());
      for(int i=0;i<total.size();i++){
        entry=(ScoreEntry)total.elementAt(i);
        if(entry.isOlderThanDays(days)){
          toBeRemoved.add(entry.getRecordKey());
        }
      }
    }

    String[] keys=new String[toBeRemoved.size()];

    toBeRemoved.copyInto(keys);

    return keys;
  }

  public TransferJob buildCleanupTask(FtpTaskManager manager,long timeStamp,Account account,int days){
    String[] keys=getExpiredRecords(days);
    String[] keys2=getDuplicates();
    TransferJob listCheck;
    int i;

    // With nothing to remove no job is built and null is returned.
    if(keys.length==0&&keys2.length==0) return null;

    listCheck=new TransferJob(timeStamp,manager);

    // Connection and account tasks come first, then one removal query per expired key and per
    // duplicate, each with an i of n progress text.
    listCheck.addTask(FtpCommand.createDownload(manager,"Connecting to a Fieldview server..."));
    listCheck.addTask(FtpCommand.createForItem(manager,account,false,false,"Opening account: "+account.getSuffix()));

    for(i=0;i<keys.length;i++){
      listCheck.addTask(FtpCommand.createQuery(keys[i],false,"Removing expired leader board names. "+(i+1)+" of "+keys.length));
    }
    for(i=0;i<keys2.length;i++){
      listCheck.addTask(FtpCommand.createQuery(keys2[i],false,"Removing duplicated leader board names. "+(i+1)+" of "+keys2.length));
    }

    return listCheck;
  }
  /**
   * Returns -1 if an entry whose base-35 id equals idText comes before any lower score, else one
   * past the index of the first lower score, or -1 when none is lower; e.g. scores 90, 70, 50 and
   * score 60 give 3.
   */
  public int insertPosition(String timeKey,String idText,int score){
    Vector total=entriesFor(timeKey);
    ScoreEntry entry;
    for(int i=0;i<total.size();i++){
      entry=(ScoreEntry)total.elementAt(i);
      if(Integer.toString(entry.getId(),35).equalsIgnoreCase(idText)) return -1;
      if(entry.getScore()<score) return i+1;
    }
    return -1;
  }
  /**
   * Gathers record keys of every entry built from a remote record; entries created by restore have
   * none.
   */
  public String[] getNonNullRecords(){
    Vector toBeRemoved=new Vector();
    Vector total;
    ScoreEntry entry;
    Enumeration k=keys();

    while(k.hasMoreElements()){
      total=entriesFor((String)k.nextElement());
      for(int i=0;i<total.size();i++){
        entry=(ScoreEntry)total.elementAt(i);
        if(entry.getRecordKey()!=null){
          toBeRemoved.add(entry.getRecordKey());
        }
      }
    }

    String[] keys=new String[toBeRemoved.size()];

    toBeRemoved.copyInto(keys);

    return keys;
  }

}
