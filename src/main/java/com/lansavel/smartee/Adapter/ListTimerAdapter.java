/*
 * Shows one socket's timer schedules in a RecyclerView, one row per schedule, and lets the user
 * remove or edit a row through dialogs. Both dialogs end in changeState. It copies the socket
 * schedules from the sockets object, removes or replaces an entry in the copy of the socket chosen
 * by timer_num, and posts the result. The visible list in timers changes only after the server
 * answers with HTTP 200. The add_* fields carry the edit dialog's choices into changeState, and
 * the dialog field holds the last opened dialog so the success path can close it.
 */
package com.lansavel.smartee.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansavel.smartee.R;
import com.lansavel.smartee.models.ChangeState;
import com.lansavel.smartee.models.params;
import com.lansavel.smartee.models.schedule;
import com.lansavel.smartee.models.socket2;
import com.lansavel.smartee.models.sockets;
import com.lansavel.smartee.models.sockets2;
import com.lansavel.smartee.webService.ApiClient;
import com.lansavel.smartee.webService.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListTimerAdapter extends RecyclerView.Adapter
{

private LayoutInflater inflater;
/**
 * Rows shown, indexed by adapter position. changeState also uses a row's position as an index into
 * the chosen socket's copied schedule, so both lists must be in the same order for the right entry
 * to change.
 */
private ArrayList<schedule> timers;
private Activity ac;
private Context c;
/**
 * Last dialog opened by setDialog or setDialogEdit; changeState's success callback dismisses
 * whatever this holds at that moment.
 */
private Dialog dialog;
/**
 * Source of the schedules sent to the server; changeState copies its lists and never writes back
 * to this object.
 */
private sockets sockets;
/**
 * Picks which socket's schedule is changed: 0 is socket1, 1 is socket2, 2 is socket3 and 3 is
 * socket4. Any other value sends a sockets object with nothing set and changes no entry.
 */
private int timer_num;
/**
 * Working values of the edit dialog. setDialogEdit loads them from the row, the dialog's listeners
 * and save button update them, and changeState builds the new schedule from them. For a remove
 * these values are still read but never sent.
 */
private int add_hour = 0, add_min = 0;
private boolean add_daily = false, add_active = false;
private String add_action = "on";

public ListTimerAdapter(Context context, Activity ac, ArrayList<schedule> timerdata, sockets sockets, int timer_num)
{
this.timers = timerdata;
this.ac = ac;
this.c = context;
this.sockets = sockets;
this.timer_num = timer_num;

inflater = LayoutInflater.from(context);
}

@NonNull
@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
{
View view = inflater.inflate(R.layout.row_timer_schedule, parent, false);

return new MyViewHolder(view);
}

@Override
public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
{
// The adapter is declared without a holder type, so the cast is guarded; onCreateViewHolder always
// returns MyViewHolder.
if (holder instanceof MyViewHolder)
{
MyViewHolder dayView = (MyViewHolder) holder;
// "on" and "off" map to the turn on and turn off strings; any other action leaves the view's
// earlier text in place.
if (timers.get(position).getAction().equals("on"))
dayView.txt_action.setText(ac.getResources().getString(R.string.turn_on));
else if (timers.get(position).getAction().equals("off"))
dayView.txt_action.setText(ac.getResources().getString(R.string.turn_off));


int hour = timers.get(position).getHour();
int min = timers.get(position).getMin();
// Plain concatenation with no zero padding, so hour 7 and min 5 show as "7:5".
String time = hour + ":" + min;

dayView.txt_time.setText(time);
// daily and active are stored as the strings "true" and "false", so they are compared as text. The
// "daily - " prefix is shown only for daily rows.
if (timers.get(position).getDaily().equals("true"))
{
dayView.txt_daily.setVisibility(View.VISIBLE);
dayView.txt_daily.setText(ac.getResources().getString(R.string.daily) + " - ");
} else
dayView.txt_daily.setVisibility(View.GONE);

if (timers.get(position).getActive().equals("true"))
dayView.txt_active.setText(ac.getResources().getString(R.string.active));
else
dayView.txt_active.setText(ac.getResources().getString(R.string.deactive));
}
}

@Override
public int getItemCount()
{
return timers.size();
}

/**
 * Redraws the whole list after a removal has already been applied to timers.
 */
public void setItems(int position)
{
notifyDataSetChanged();
}

/**
 * Swaps in the given list and redraws every row; after an edit it receives the same timers list
 * that was just changed.
 */
public void setItemsEdit(ArrayList<schedule> timerdata)
{
this.timers = timerdata;
notifyDataSetChanged();
}

public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
private TextView txt_remove, txt_time, txt_daily, txt_active, txt_action, txt_edit;


public MyViewHolder(final View itemView)
{
super(itemView);
txt_action = itemView.findViewById(R.id.txt_action);
txt_active = itemView.findViewById(R.id.txt_active);
txt_time = itemView.findViewById(R.id.txt_time);
txt_daily = itemView.findViewById(R.id.txt_daily);
txt_remove = itemView.findViewById(R.id.txt_remove);
txt_edit = itemView.findViewById(R.id.txt_edit);

itemView.setOnClickListener(this);

txt_remove.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
// Position is read when the row is clicked, not when it is bound, so it reflects rows removed
// since binding.
int position = getPosition();
setDialog(position);
}
});

txt_edit.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
int position = getPosition();
setDialogEdit(position);
}
});


}

@Override
public void onClick(View view)
{

}


/**
 * Asks for confirmation. Only the remove button sends the change, and the dialog stays open until
 * changeState's request succeeds.
 */
private void setDialog(final int position)
{

dialog = new Dialog(ac);
dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
dialog.setCancelable(true);
dialog.setContentView(R.layout.dialog_ask_remove);
dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

TextView btn_remove = dialog.findViewById(R.id.btn_remove);
TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);

btn_remove.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
changeState(position, "remove");
}
});

btn_cancel.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
dialog.dismiss();
}
});

dialog.show();
}

/**
 * Copies the schedules of the sockets present for this timer_num: socket1 for 0, sockets 1 and 2
 * for 1, all four for 2 or 3. The socket that gets changed is therefore always among those sent.
 * Only that socket's copy is then changed, at the same index as the row; the shown list follows
 * once the device has taken it.
 */
private void changeState(final int position, final String type)
{
ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
params params_ = new params();
sockets2 sockets0 = new sockets2();
socket2 s1 = new socket2();
socket2 s2 = new socket2();
socket2 s3 = new socket2();
socket2 s4 = new socket2();

if (timer_num == 0)
{
s1.setSchedule(new ArrayList<>(sockets.getSocket1().getSchedule()));
sockets0.setSocket1(s1);
} else if (timer_num == 1)
{
s1.setSchedule(new ArrayList<>(sockets.getSocket1().getSchedule()));
s2.setSchedule(new ArrayList<>(sockets.getSocket2().getSchedule()));

sockets0.setSocket1(s1);
sockets0.setSocket2(s2);
} else if (timer_num == 2 || timer_num == 3)
{
s1.setSchedule(new ArrayList<>(sockets.getSocket1().getSchedule()));
s2.setSchedule(new ArrayList<>(sockets.getSocket2().getSchedule()));
s3.setSchedule(new ArrayList<>(sockets.getSocket3().getSchedule()));
s4.setSchedule(new ArrayList<>(sockets.getSocket4().getSchedule()));

sockets0.setSocket1(s1);
sockets0.setSocket2(s2);
sockets0.setSocket3(s3);
sockets0.setSocket4(s4);
}
params_.setSockets(sockets0);

// Built from the add_* fields on every call; only the edit path puts it in the request and, on
// success, into timers.
schedule schedule = new schedule();
schedule.setHour(add_hour);
schedule.setMin(add_min);
// String.valueOf turns the booleans into "true" or "false", the same text that onBindViewHolder
// and setDialogEdit compare against.
schedule.setDaily(String.valueOf(add_daily));
schedule.setAction(add_action);
schedule.setActive(String.valueOf(add_active));


// Callers in this class pass exactly "remove" or "edit"; any other type sends the copied schedules
// unchanged.
if (type.trim().equals("remove"))
{

if (timer_num == 0)
{
// remove(int) drops the entry at the row's index and shifts later entries down. An index past the
// end throws IndexOutOfBoundsException before any request is sent.
params_.getSockets().getSocket1().getSchedule().remove(position);
} else if (timer_num == 1)
{
params_.getSockets().getSocket2().getSchedule().remove(position);

} else if (timer_num == 2)
{
params_.getSockets().getSocket3().getSchedule().remove(position);

} else if (timer_num == 3)
{
params_.getSockets().getSocket4().getSchedule().remove(position);
}
} else if (type.trim().equals("edit"))
{
if (timer_num == 0)
{
// set keeps the list length and replaces only the entry at the row's index. For example, editing
// row 2 of a three-entry schedule sends rows 0 and 1 as they were, with the new schedule at index
// 2.
params_.getSockets().getSocket1().getSchedule().set(position, schedule);
} else if (timer_num == 1)
{
params_.getSockets().getSocket2().getSchedule().set(position, schedule);

} else if (timer_num == 2)
{
params_.getSockets().getSocket3().getSchedule().set(position, schedule);

} else if (timer_num == 3)
{
params_.getSockets().getSocket4().getSchedule().set(position, schedule);
}
}


// The request body is a JSON object with a single "params" member that holds the serialized
// params_; pretty printing only adds whitespace.
JsonObject body = new JsonObject();
Gson gson = new GsonBuilder().setPrettyPrinting().create();   //pretty json
JsonElement jsonElement = gson.toJsonTree(params_);
body.add("params", jsonElement);

// Asynchronous: the call returns at once and the callback runs later, so timers and the dialog
// change only inside onResponse.
apiInterface.changeState(body).enqueue(new Callback<ChangeState>()
{
@Override
public void onResponse(Call<ChangeState> call, Response<ChangeState> response)
{
Log.e("vggson1234567 => ", "" + new GsonBuilder().setPrettyPrinting().create().toJson(response.body()));
// Only HTTP 200 changes the shown list and closes the dialog. Other codes leave both as they were,
// so the user can press the button again.
if (response.code() == 200)
{
// An edit replaces the row with the schedule that was sent. A remove drops the row at the same
// index that was removed from the sent copy, which keeps the list aligned with the schedule the
// server accepted.
if (type.equals("edit"))
{
timers.set(position, schedule);//فقط برای ایتم لیست
setItemsEdit(timers);
} else
{
timers.remove(position);
setItems(position);
}

dialog.dismiss();

}
}

@Override
public void onFailure(Call<ChangeState> call, Throwable t)
{
// Network or conversion failures are only logged; the dialog stays open and the list does not
// change.
Log.e("vggson1234567error => ", "" + t);
}
});
}

/**
 * Opens the time picker dialog filled from the row. Saving reads the picker and calls changeState
 * with "edit", and the dialog closes only once the server answers 200.
 */
private void setDialogEdit(final int position)
{

dialog = new Dialog(ac);
dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
dialog.setCancelable(true);
dialog.setContentView(R.layout.dialog_time_picker);
dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

TextView txt_title = dialog.findViewById(R.id.txt_title);
TextView btn_add = dialog.findViewById(R.id.btn_add);
btn_add.setText(ac.getResources().getString(R.string.updating));

txt_title.setText(ac.getResources().getString(R.string.edit_timer));
RadioButton rb_on = dialog.findViewById(R.id.rb_on);
RadioButton rb_off = dialog.findViewById(R.id.rb_off);
CheckBox check_box_daily = dialog.findViewById(R.id.check_box_daily);
CheckBox check_box_active = dialog.findViewById(R.id.check_box_active);

TimePicker timePicker = dialog.findViewById(R.id.timePicker);
timePicker.setIs24HourView(true);

// Loads the row into the shared add_* fields first, so saving without touching any widget resends
// the row's own values.
add_action = timers.get(position).getAction();
if (timers.get(position).getActive().equals("true"))
add_active = true;
else
add_active = false;
if (timers.get(position).getDaily().equals("true"))
add_daily = true;
else
add_daily = false;

add_hour = timers.get(position).getHour();
add_min = timers.get(position).getMin();


// Any action other than "on" preselects off.
if (add_action.equals("on"))
rb_on.setChecked(true);
else
rb_off.setChecked(true);
if (add_active)
check_box_active.setChecked(true);
else
check_box_active.setChecked(false);
if (add_daily)
check_box_daily.setChecked(true);
else
check_box_daily.setChecked(false);

// setHour and setMinute need API 23, like the getters below.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
{
timePicker.setHour(add_hour);
timePicker.setMinute(add_min);
} else
{
timePicker.setCurrentHour(add_hour);
timePicker.setCurrentMinute(add_min);
}


// Listeners are attached after the initial checks, so setting the widgets above does not pass
// through them; the fields already hold those values.
rb_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
{
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
// A button being unchecked leaves add_action alone; only a newly checked button sets it.
if (isChecked)
add_action = "on";
}
});

rb_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
{
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
if (isChecked)
add_action = "off";
}
});

check_box_daily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
{
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
add_daily = isChecked;
}
});

check_box_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
{
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
{
add_active = isChecked;
}
});


TextView btn_cancel = dialog.findViewById(R.id.btn_cancel);

// The time is read from the picker only here, on save, because no listener follows the picker
// while it changes.
btn_add.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
{
add_hour = timePicker.getHour();
add_min = timePicker.getMinute();
} else
{
add_hour = timePicker.getCurrentHour();
add_min = timePicker.getCurrentMinute();
}

changeState(position, "edit");
}
});

btn_cancel.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
dialog.dismiss();
}
});

dialog.show();
}

}
}
