/*
 * Holds one leaderboard score, built either from explicit values or from a remote record whose
 * name encodes time, id and score, and rebuilds a fixed-width display line on every update. The
 * owning ScoreTable supplies names for ids below 32767; larger ids mark the entry unresolved.
 */
package app.leaderboard;

import app.auth.errors.RemoteFile;

public class ScoreEntry {
  public static long MILLIS_PER_DAY=1000*60*60*24;
  private int score;
  private String name="?",group;
  private int id;
  private long time;
  private RemoteFile record=null;
  private String text;
  private boolean unresolved=false;
  private ScoreTable table;

  public ScoreEntry(ScoreTable t){
    table=t;
  }
  public ScoreEntry(ScoreTable t,String name,String group,int id,long time,int score){
    this(t);
    this.group=group;
    update(name,id,time,score);
  }
  public ScoreEntry(ScoreTable t,RemoteFile record){
    this(t);
    bindRecord(record);
  }
  // record names hold dot-separated base-35 fields: time.id.score.
  public static long parseTime(String name){
    int i=name.indexOf('.');
    return Long.parseLong(name.substring(0,i),35);
  }
  public static int parseId(String name){
    int i=name.indexOf('.'),j;
    j=name.indexOf('.',i+1);
    return Integer.parseInt(name.substring(i+1,j),35);
  }
  public static int parseScore(String name){
    int i=name.indexOf('.'),j;
    // Skips past the id field; a dot must also follow the score, such as the one before the
    // extension, or substring fails.
    i=name.indexOf('.',i+1);
    j=name.indexOf('.',i+1);
    return Integer.parseInt(name.substring(i+1,j),35);
  }
  private void bindRecord(RemoteFile record){
    String name;
    long time;
    int id,score;

    this.record=record;
    name=record.getName();
    time=parseTime(name);
    id=parseId(name);
    score=parseScore(name);

    String playername;

    // Ids below 32767 fit the short key used by the cast-list lookup; larger ids get no name here
    // and become unresolved in update.
    if(id<32767){
      playername=table.findNameByKey(time,(short)id);
    } else playername=null;

    update(playername,id,time,score);
  }
  public void update(String name,int id,long time,int score){
    unresolved=false;
    this.name=name;
    this.time=time;
    this.id=id;
    this.score=score;
    if(id>=32767) unresolved=true;

    // Display line is two spaces, the name padded or cut to 15 chars, then the score right-aligned
    // to 4; when a group is set, name Ann and score 42 give two spaces, Ann plus 12 spaces, two
    // spaces and 42.
    StringBuffer buffer=new StringBuffer("  ");
    int i,j;

    if(name!=null){
      for(i=0;i<15;i++) if(i<name.length()) buffer.append(name.charAt(i));
                          else buffer.append(" ");
    } else buffer.append("Competitor     ");
    // A missing group, or the text null that ScoreTable.save writes for one, adds 13 leading
    // spaces instead.
    if(group==null) for(i=0;i<13;i++) buffer.insert(0," ");
      else if(group.equalsIgnoreCase("null"))
        for(i=0;i<13;i++) buffer.insert(0," ");

    // Only unresolved entries show the group, padded or cut to 25 chars.
    if(unresolved&&group!=null){
      for(i=0;i<25;i++) if(i<group.length()) buffer.append(group.charAt(i));
             else buffer.append(" ");
    }

    String st=new StringBuilder(String.valueOf(score)).toString();

    for(i=0;i<4;i++){
      if(st.length()<4) st=" "+st;
    }

    buffer.append(st);
    text=buffer.toString();
  }

  public String idString(){
    return Integer.toString(id);
  }
  /**
   * Summed by ScoreTable.save and restore as a check key.
   */
  public int keyValue(){
    return id+score;
  }
  /**
   * Counts whole elapsed days from the remote record's parsed time, rounding down, so 47 hours
   * count as 1 day.
   */
  public boolean isOlderThanDays(int days){
    long now=System.currentTimeMillis();
    long t=now-record.getParsedTime();

    if((t/MILLIS_PER_DAY)>=days) return true; else return false;
  }

  public int getScore(){return score;}
  public int getId(){return id;}
  public String getName(){return name;}
  public long getTime(){return time;}
  public String getRecordKey(){return (record==null) ? null : record.getName();}
  public String getGroup(){return group;}

  @Override
  public String toString(){
    return text;
  }
  public boolean isUnresolved(){
    return unresolved;
  }
  public void updateGroup(String gamePlayer,String group,String group2){
    this.group=group;
    update(gamePlayer,id,time,score);
  }
}
