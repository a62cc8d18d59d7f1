/*
 * Base for an event callback that holds its owning listener object and the event name
 * SignalManager sets when registering it; subclasses implement emit to receive the JSON data.
 */
package com.ixnenex.particlesandbox.util;

import org.json.JSONObject;

public abstract class Signal
{
	private Object listener;
	private String eventName;

	public Signal(Object listener)
	{
		this.listener = listener;
	}

	public Object getListener()
	{
		return listener;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public String getEventName()
	{
		return eventName;
	}

	public abstract void emit(JSONObject data);
}
