/*
 * Holds one managed user's data for ListUserManage_Adapter; it is filled through the constructor
 * and changed through setters.
 */
package com.lansavel.smartee.Adapter;

public class ListUserManage_Model
{
int id, role_id;
/**
 * The adapter appends user_image_address to the server address and treats the text "null" as no
 * picture; mob is what the delete request sends to identify the user.
 */
String name, mob, role, user_image_address;
/**
 * These have setters but no getters; the adapter reads them directly, using isActive to choose the
 * status text and colour and isDeletePermission to control the remove icon.
 */
boolean isActive, isDeletePermission;

public ListUserManage_Model(int id, String name, String mob, String user_image_address, int role_id, String role, boolean isActive, boolean isDeletePermission)
{
this.id = id;
this.name = name;
this.mob = mob;
this.user_image_address = user_image_address;
this.role_id = role_id;
this.role = role;
this.isActive = isActive;
this.isDeletePermission = isDeletePermission;
}

public String getName()
{
return name;
}

public int getId()
{
return id;
}

public String getMob()
{
return mob;
}

public String getRole()
{
return role;
}

public String getUser_image_address()
{
return user_image_address;
}

public int getRole_id()
{
return role_id;
}


public void setName(String name)
{
this.name = name;
}

public void setId(int id)
{
this.id = id;
}

public void setActive(boolean active)
{
isActive = active;
}

public void setDeletePermission(boolean deletePermission)
{
isDeletePermission = deletePermission;
}

public void setMob(String mob)
{
this.mob = mob;
}

public void setRole(String role)
{
this.role = role;
}

public void setUser_image_address(String user_image_address)
{
this.user_image_address = user_image_address;
}

public void setRole_id(int role_id)
{
this.role_id = role_id;
}
}
