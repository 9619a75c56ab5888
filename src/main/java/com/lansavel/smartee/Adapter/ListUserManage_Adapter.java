/*
 * Lists the managed users, with each one's name, picture and enabled state, and lets an admin
 * remove a user. Tapping remove opens a confirmation dialog. Confirming starts the del_user
 * request through sendrec and removes the row from mData and the RecyclerView without waiting for
 * the reply. The "Smart_Home" shared preferences supply the admin flag that controls the remove
 * icon and the tokens sent with the request. Row clicks are passed to an optional
 * ItemClickListener.
 */
package com.lansavel.smartee.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.jacksonandroidnetworking.JacksonParserFactory;
import com.lansavel.smartee.Dialog.Loading;
import com.lansavel.smartee.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListUserManage_Adapter extends RecyclerView.Adapter<ListUserManage_Adapter.ViewHolder>
{


private Context context;
private List<ListUserManage_Model> mData;
private LayoutInflater mInflater;
private ItemClickListener mClickListener;

// data is passed into the constructor
public ListUserManage_Adapter(Context context, List<ListUserManage_Model> data)
{
this.mInflater = LayoutInflater.from(context);
this.mData = data;
this.context = context;
}

// inflates the row layout from xml when needed
@Override
public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
{
View view = mInflater.inflate(R.layout.list_user_manage, parent, false);
return new ViewHolder(view);
}


@Override
public void onBindViewHolder(final ViewHolder holder, final int position)
{

final ListUserManage_Model item = mData.get(position);

// The image path is appended to the server's base address. The text "null" marks a user with no
// picture, and then no load is started.
if (!item.getUser_image_address().equals("null"))
Glide.with(context)
.load("https://iot-panel.example" + item.getUser_image_address())
.into(holder.img);

holder.name.setText(item.getName());
// A removed row's holder is hidden, and may come back for another user.
holder.itemView.setVisibility(View.VISIBLE);
// isActive and isDeletePermission are read straight from the model's package-visible fields,
// because the model has no getters for them.
if (item.isActive)
{
holder.status.setText(R.string.enable);
holder.status.setTextColor(context.getResources().getColor(R.color.green));
} else
{
holder.status.setText(R.string.disable);
holder.status.setTextColor(context.getResources().getColor(R.color.gray));
}

SharedPreferences sharedPreferences = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);

// The icon appears only when the user may be deleted and the stored isAdmin flag is true. If no
// flag is stored it defaults to false and the icon stays hidden.
if (item.isDeletePermission && sharedPreferences.getBoolean("isAdmin", false))
holder.remove.setVisibility(View.VISIBLE);
else
holder.remove.setVisibility(View.GONE);

holder.remove.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
// Not cancelable, so it closes only through its delete or cancel button.
final Dialog dialog = new Dialog(context);
dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
dialog.setCancelable(false);
dialog.setContentView(R.layout.dialog_stop);
dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

TextView btn_delete = dialog.findViewById(R.id.dialog_stop_delet);
TextView btn_cancel = dialog.findViewById(R.id.dialog_stop_cancel);

btn_delete.setOnClickListener(new View.OnClickListener()
{
@Override
public void onClick(View v)
{
// The request is only started here; the row is removed and the success toast shown right away,
// whatever the server later answers.
sendrec(position, holder, item.getMob());
// position was captured when this row was bound. notifyItemRangeChanged makes the rows after it
// rebind so their listeners get their new positions: removing row 1 of 4 moves the old rows 2 and
// 3 to positions 1 and 2.
mData.remove(position);
notifyItemRemoved(position);
notifyItemRangeChanged(position, mData.size());
holder.itemView.setVisibility(View.GONE);


Toast.makeText(context, R.string.ok_1, Toast.LENGTH_SHORT).show();
dialog.dismiss();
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
});
}

/**
 * Posts the user's mob with the session and device tokens from "Smart_Home", which are empty
 * strings when missing. The Loading dialog is shown until either callback ends it.
 */
public void sendrec(int position, final ViewHolder holder, String mob)
{
final Loading loading = new Loading(context);
loading.start();


SharedPreferences sharedPreferences = context.getSharedPreferences("Smart_Home", Context.MODE_PRIVATE);
String session = sharedPreferences.getString("token", "");
String device_token = sharedPreferences.getString("device_token", "");


AndroidNetworking.setParserFactory(new JacksonParserFactory());
AndroidNetworking.post("https://iot-panel.example/api/v1/del_user")
.addBodyParameter("session_token", session)
.addBodyParameter("device_token", device_token)
.addBodyParameter("mob", mob)
.setPriority(Priority.MEDIUM)
.build()
.getAsString(new StringRequestListener()
{
@Override
public void onResponse(String response)
{
loading.end();
// The reply is read as an "error" object holding "hasError" and "message", plus "result". If
// hasError is true the server's message is shown. A missing key or a non-JSON body raises
// JSONException, which is only printed.
try
{
JSONObject json = new JSONObject(response);
JSONObject error = json.getJSONObject("error");
boolean hasError = error.getBoolean("hasError");
if (hasError)
{
String message = error.getString("message");
Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
} else
{
json.getString("result");
}

} catch (JSONException e)
{
e.printStackTrace();
}
}

@Override
public void onError(ANError anError)
{
loading.end();
String errorBody = anError.getErrorBody();
Log.d("Response = ", String.valueOf(errorBody));

String message = null;
// connection errors carry no body
if (errorBody != null)
{
try
{
JSONObject obj = new JSONObject(errorBody);
message = obj.getString("message");
Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

} catch (JSONException e)
{
e.printStackTrace();
}
}

// The generic error toast is shown in every error case, after the server's message when one could
// be parsed.
Toast.makeText(context, R.string.error1, Toast.LENGTH_SHORT).show();
}
});
}


// total number of rows
@Override
public int getItemCount()
{
return mData.size();
}


// stores and recycles views as they are scrolled off screen
public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
private TextView name, status;
private ImageView remove, img;

ViewHolder(View itemView)
{
super(itemView);
name = itemView.findViewById(R.id.list_user_manage_name);
status = itemView.findViewById(R.id.list_user_manage_status);

remove = itemView.findViewById(R.id.list_user_manage_remove);
img = itemView.findViewById(R.id.list_user_manage_img);

itemView.setOnClickListener(this);
}

@Override
public void onClick(View view)
{
// Row clicks do nothing when no listener is set; the position comes from getAdapterPosition at
// click time.
if (mClickListener != null)
mClickListener.onItemClick(view, getAdapterPosition());

}
}

// convenience method for getting data at click position
ListUserManage_Model getItem(int id)
{
return mData.get(id);
}

// allows clicks events to be caught
void setClickListener(ItemClickListener itemClickListener)
{
this.mClickListener = itemClickListener;
}

public interface ItemClickListener
{
void onItemClick(View view, int position);
}

}
