/*
 * The launcher screen: the app's name and one button that opens MiningActivity. It also holds Mine,
 * one mining facility whose text fields are never null, and DB, the SQLite store of mines that
 * MiningActivity reads and changes; a NULL read back from the table becomes "".
 */
package com.ralmeria.nmsatlas;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity {
    @Override public void onCreate(Bundle b){
        super.onCreate(b);
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(8),dp(18),dp(8),dp(42)); root.setBackgroundColor(MiningActivity.BG); setContentView(root);
        TextView title=new TextView(this); title.setText(R.string.app_name); title.setTextSize(28); title.setTextColor(MiningActivity.GOLD); title.setPadding(dp(8),dp(4),dp(8),dp(4)); root.addView(title);
        Button mining=new Button(this); mining.setText("Mining Facilities"); mining.setTextColor(Color.WHITE); mining.setTextSize(15); mining.setBackgroundColor(MiningActivity.BTN); mining.setAllCaps(false);
        mining.setOnClickListener(v->startActivity(new Intent(this,MiningActivity.class))); root.addView(mining,new LinearLayout.LayoutParams(MATCH_PARENT,dp(60)));
    }
    int dp(int v){ return (int)(v*getResources().getDisplayMetrics().density+.5f); }

    /**
     * id is -1 until the mine is saved.
     */
    static class Mine { int id=-1; String name="", resource="", storage="", timeFull="", perHour="", location="", notes="", lastCollected=""; }

    static class DB extends SQLiteOpenHelper {
        DB(Context c){ super(c,"nmsatlas.db",null,1); }
        @Override public void onCreate(SQLiteDatabase d){ d.execSQL("CREATE TABLE mines(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, resource TEXT, storage TEXT, timeFull TEXT, perHour TEXT, location TEXT, notes TEXT, lastCollected TEXT)"); }
        @Override public void onUpgrade(SQLiteDatabase d, int from, int to){}

        /**
         * All mines, oldest first.
         */
        ArrayList<Mine> mines(){ return query(null); }
        /**
         * The mine with this id, or null when there is none.
         */
        Mine mine(int id){ ArrayList<Mine> l=query(id); return l.isEmpty()?null:l.get(0); }
        ArrayList<Mine> query(Integer id){
            ArrayList<Mine> l=new ArrayList<>();
            try(Cursor c=getReadableDatabase().query("mines",null,id==null?null:"id=?",id==null?null:new String[]{""+id},null,null,"id")){
                while(c.moveToNext()){ Mine m=new Mine(); m.id=c.getInt(c.getColumnIndexOrThrow("id")); m.name=s(c,"name"); m.resource=s(c,"resource"); m.storage=s(c,"storage"); m.timeFull=s(c,"timeFull"); m.perHour=s(c,"perHour"); m.location=s(c,"location"); m.notes=s(c,"notes"); m.lastCollected=s(c,"lastCollected"); l.add(m); }
            }
            return l;
        }
        String s(Cursor c, String col){ String v=c.getString(c.getColumnIndexOrThrow(col)); return v==null?"":v; }

        /**
         * Inserts a mine whose id is below 0, otherwise updates the row with its id.
         */
        void saveMine(Mine m){
            ContentValues v=new ContentValues(); v.put("name",m.name); v.put("resource",m.resource); v.put("storage",m.storage); v.put("timeFull",m.timeFull); v.put("perHour",m.perHour); v.put("location",m.location); v.put("notes",m.notes); v.put("lastCollected",m.lastCollected);
            if(m.id<0) getWritableDatabase().insert("mines",null,v); else update(m.id,v);
        }
        void collectMine(int id){ ContentValues v=new ContentValues(); v.put("lastCollected",DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT).format(new Date())); update(id,v); }
        void update(int id, ContentValues v){ getWritableDatabase().update("mines",v,"id=?",new String[]{""+id}); }
        void deleteMine(int id){ getWritableDatabase().delete("mines","id=?",new String[]{""+id}); }
    }
}
