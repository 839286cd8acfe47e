/*
 * Lists mining facilities as cards and lets the user add, edit, mark as collected or delete them
 * through dialogs. Every change is passed to db and followed by load, which discards all cards and
 * rebuilds them from db.mines(), so no single card is ever updated in place. editMine handles both
 * adding (id -1) and editing (an existing id). Its Save handler builds a fresh Mine from the form
 * fields and hands it to db.saveMine.
 */
package com.ralmeria.nmsatlas;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MiningActivity extends Activity {
    static final int BG = Color.rgb(10,11,16), CARD = Color.rgb(28,32,45), GOLD = Color.rgb(215,176,67), TEXT = Color.rgb(235,235,235), BTN = Color.rgb(82,84,92);
    /**
     * list is the card container inside the scroll view; build creates it, so build must run
     * before load fills it.
     */
    MainActivity.DB db; LinearLayout list;

    @Override public void onCreate(Bundle b){ super.onCreate(b); db=new MainActivity.DB(this); build(); }

    int dp(int v){ return (int)(v*getResources().getDisplayMetrics().density+.5f); }
    TextView tv(String s, int sp, int c){ TextView v=new TextView(this); v.setText(s); v.setTextSize(sp); v.setTextColor(c); v.setPadding(dp(8),dp(4),dp(8),dp(4)); return v; }
    Button btn(String s){ Button b=new Button(this); b.setText(s); b.setTextColor(Color.WHITE); b.setTextSize(15); b.setBackgroundColor(BTN); b.setAllCaps(false); return b; }
    EditText ed(String hint, String val, boolean single){ EditText e=new EditText(this); e.setHint(hint); e.setText(val==null?"":val); e.setTextColor(Color.BLACK); e.setHintTextColor(Color.GRAY); e.setSingleLine(single); return e; }
    /**
     * Returns the trimmed text, or an empty string when the field holds none, so saved values
     * never carry surrounding spaces.
     */
    String txt(EditText e){ return e.getText()==null?"":e.getText().toString().trim(); }

    void build(){
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(8),dp(18),dp(8),dp(42)); root.setBackgroundColor(BG); setContentView(root);
        root.addView(tv("Mining Facilities",28,GOLD));
        Button add=btn("+ Add Mine / Farm"); add.setOnClickListener(v->editMine(-1)); root.addView(add,new LinearLayout.LayoutParams(MATCH_PARENT,dp(60)));
        // Height 0 with weight 1 gives the scroll view all the height left below the title and the
        // add button; its list gets 120 dp of bottom padding.
        ScrollView sv=new ScrollView(this); list=new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL); list.setPadding(0,0,0,dp(120)); sv.addView(list); root.addView(sv,new LinearLayout.LayoutParams(MATCH_PARENT,0,1));
        load();
    }

    /**
     * With no mines, a hint line is shown instead of cards.
     */
    void load(){ list.removeAllViews(); ArrayList<MainActivity.Mine> mines=db.mines(); if(mines.isEmpty()) list.addView(tv("No mines yet. Tap + Add Mine / Farm.",19,TEXT)); for(MainActivity.Mine m:mines) card(m); }
    void card(MainActivity.Mine m){
        LinearLayout c=new LinearLayout(this); c.setOrientation(LinearLayout.VERTICAL); c.setPadding(dp(10),dp(8),dp(10),dp(8)); c.setBackgroundColor(CARD); LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT); lp.setMargins(0,dp(4),0,dp(8)); list.addView(c,lp);
        // Resource, storage, rate and full time always show, and safe turns a blank value into a
        // dash.
        c.addView(tv(m.name,21,Color.WHITE)); c.addView(tv("Resource: "+safe(m.resource)+" | Storage: "+safe(m.storage),15,TEXT)); c.addView(tv("Per hour: "+safe(m.perHour)+" | Full in: "+safe(m.timeFull),15,Color.rgb(170,215,255)));
        // These optional lines appear only when their field is non-empty.
        if(m.location.length()>0)c.addView(tv("Location: "+m.location,15,TEXT)); if(m.notes.length()>0)c.addView(tv("Notes: "+m.notes,15,TEXT)); if(m.lastCollected.length()>0)c.addView(tv("Last collected: "+m.lastCollected,15,Color.rgb(190,220,170)));
        LinearLayout row=new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL); c.addView(row); Button collect=btn("Collected"), edit=btn("Edit"), del=btn("Delete");
        // load runs after collectMine so the Last collected line shows the new value.
        collect.setOnClickListener(v->{db.collectMine(m.id);load();Toast.makeText(this,"Marked collected",Toast.LENGTH_SHORT).show();}); edit.setOnClickListener(v->editMine(m.id));
        del.setOnClickListener(v->new AlertDialog.Builder(this).setTitle("Delete mine?").setMessage(m.name).setPositiveButton("Delete",(d,w)->{db.deleteMine(m.id);load();}).setNegativeButton("Cancel",null).show());
        // Width 0 with weight 1 on each button splits the row into three equal parts.
        row.addView(collect,new LinearLayout.LayoutParams(0,dp(54),1)); row.addView(edit,new LinearLayout.LayoutParams(0,dp(54),1)); row.addView(del,new LinearLayout.LayoutParams(0,dp(54),1));
    }
    /**
     * Maps null or empty to a dash, so a card never shows a bare label.
     */
    String safe(String s){ return s==null||s.length()==0?"—":s; }

    void editMine(int id){
        // An id below 0 starts from a new Mine; otherwise the form is prefilled from db.mine(id).
        MainActivity.Mine m=id<0?new MainActivity.Mine():db.mine(id);
        LinearLayout form=new LinearLayout(this); form.setOrientation(LinearLayout.VERTICAL); form.setPadding(dp(12),0,dp(12),dp(12));
        EditText name=ed("Mine name, e.g. Copper Mine",m.name,true), res=ed("Resource, e.g. Copper",m.resource,true), storage=ed("Storage capacity, e.g. 12000",m.storage,true), full=ed("Time until full, e.g. 6 hours",m.timeFull,true), per=ed("Production per hour, e.g. 2000/hr",m.perHour,true), loc=ed("Location/base/system",m.location,true), notes=ed("Notes",m.notes,false);
        for(EditText x:new EditText[]{name,res,storage,full,per,loc,notes}) form.addView(x); ScrollView sv=new ScrollView(this); sv.addView(form);
        // Save copies lastCollected from the loaded mine because the form has no field for it. An
        // empty name shows a toast and returns without saving, though the dialog still closes. The
        // neutral button reads Cancel when adding; when editing it reads Delete and asks for
        // confirmation before db.deleteMine and a reload.
        new AlertDialog.Builder(this).setTitle(id<0?"Add Mining Facility":"Edit Mining Facility").setView(sv).setPositiveButton("Save",(d,w)->{MainActivity.Mine n=new MainActivity.Mine(); n.id=id;n.name=txt(name);n.resource=txt(res);n.storage=txt(storage);n.timeFull=txt(full);n.perHour=txt(per);n.location=txt(loc);n.notes=txt(notes);n.lastCollected=m.lastCollected; if(n.name.length()==0){Toast.makeText(this,"Name is required",Toast.LENGTH_LONG).show();return;} db.saveMine(n);load();}).setNeutralButton(id<0?"Cancel":"Delete",(d,w)->{if(id>=0)new AlertDialog.Builder(this).setTitle("Delete mine?").setMessage(m.name).setPositiveButton("Delete",(dd,ww)->{db.deleteMine(id);load();}).setNegativeButton("Cancel",null).show();}).setNegativeButton("Cancel",null).show();
    }
}
