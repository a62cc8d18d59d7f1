/*
 * Routes JSON events to Signal callbacks, kept per event name in a map keyed by listener object,
 * so registering the same listener again for an event replaces its signal. broadcast ignores
 * unknown event names, and removeListener drops that listener's signals from every event.
 */
package com.ixnenex.particlesandbox.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SignalManager
{

	private Map<String, Map<Object, Signal>> eventMap = new HashMap<>();

	public void broadcast(String eventName, JSONObject data)
	{
		if(eventMap.containsKey(eventName))
		{
			for(Signal signal : eventMap.get(eventName).values())
			{
				signal.emit(data);
			}
		}
	}

	public void addListener(String eventName, Signal signal)
	{
		if(!eventMap.containsKey(eventName))
		{
			eventMap.put(eventName, new HashMap<>());
		}
		signal.setEventName(eventName);
		eventMap.get(eventName).put(signal.getListener(), signal);
	}

	public void removeListener(Object listener)
	{
		for(Map<Object, Signal> eventMap : eventMap.values())
		{
			for(Iterator<Map.Entry<Object, Signal>> iterator = eventMap.entrySet().iterator();iterator.hasNext();)
			{
				Map.Entry<Object, Signal> signalEntry = iterator.next();
				// Removing through the iterator avoids ConcurrentModificationException during the
				// scan.
				if(signalEntry.getKey().equals(listener)) iterator.remove();
			}
		}
	}

}
