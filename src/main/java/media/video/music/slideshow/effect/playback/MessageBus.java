/*
 * Lazily created singleton publish-subscribe bus keyed by positive int types. Listeners register
 * per type in a map guarded by lock. publish starts a thread that waits until some listener exists
 * for the type and then posts a BusMessage to a main-looper Handler. The Handler copies that
 * type's listener list under the lock and calls each listener outside it.
 */
package media.video.music.slideshow.effect.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.tool.LogUtil;

public class MessageBus
{
	private static MessageBus instance = null;
	private final Object lock = new Object();
	/**
	 * Types must be greater than this 0; add, publish and remove ignore 0 and negative types.
	 */
	private final int sentinel = 0;
	private Map<Integer, List<MessageListener>> listeners = new HashMap<Integer,List<MessageListener>>();
	private Handler handler;

	private MessageBus()
	{
		handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg){ 
				switch(msg.what) {
				case 0:
					BusMessage message = BusMessage.class.cast(msg.obj);
					int busMessageType = message.getType();
					List<MessageListener> snapshot = null;
					synchronized(lock) {
						if(listeners.containsKey(busMessageType)) {
							// The copy lets listeners add or remove listeners during delivery
							// without disturbing the loop. If every listener was removed after
							// posting, the message is dropped.
							snapshot = new ArrayList<MessageListener>(listeners.get(busMessageType));
						}
					}
					if(snapshot != null) {
						for(MessageListener listener : snapshot){
							listener.onMessage(message);					
						}
					}
					break;
				}
			}
		};
	}

	public static MessageBus getInstance()
	{
		// Created on the first call; the handler is bound to the main looper, so that call may
		// come from any thread.
		if(instance == null) {
			instance = new MessageBus();
		}

		return instance;
	}

	/**
	 * 监听
	 */
	public boolean addListener(Integer type, MessageListener l)
	{
		if (type > sentinel && l != null) {
			synchronized(this.lock) {
				List<MessageListener> listeners;

				if(this.listeners.containsKey(type)){
					listeners = this.listeners.get(type);

					// Registering the same listener again for a type returns true without adding a
					// second copy.
					if(listeners.contains(l)) {
						return true;
					}
				}
				else {
					listeners = new ArrayList<MessageListener>();
				}

				listeners.add(l);

				this.listeners.put(type, listeners);
			}

			return true;
		}

		return false;
	}

	/**
	 * 发布
	 */
	public boolean publish(final int type, final Object o)
	{
		if (type > sentinel) {
			synchronized(this.lock) {
				LogUtil.debug("myIMsgListener", "publish start");
				
				// The lock is held only while the thread starts, not during the wait or delivery;
				// publish returns false either way.
				publishAsync(type, o);
			}						
		}

		return false;
	}

	private void publishAsync(final int type, final Object o) {
		Thread thread = new Thread(){
			public void run()
			{
				super.run();
				// Polls the map every 3000 ms without the lock. A message published before any
				// listener registers is delivered once one does, possibly seconds later.
				LogUtil.debug("myIMsgListener", "publish  run");
				// wait until a listener for this type has been registered
				while(!listeners.containsKey(type)){
					try {
						LogUtil.debug("myIMsgListener", "publish  run wait");
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				LogUtil.debug("myIMsgListener", "publish  run success");
				Message message = new Message();
				BusMessage busMessage = new BusMessage(type, o);
				message.what=0;
				message.obj=busMessage;
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * 移除
	 */
	public boolean removeListener(int type, MessageListener l)
	{
		if (type > this.sentinel) {
			synchronized(lock) {
				if(listeners.containsKey(type)) {
					// Empty lists are removed, so containsKey means at least one listener. The
					// method returns true even if l was not registered for the type.
					listeners.get(type).remove(l);

					if(listeners.get(type).size() == 0){
						listeners.remove(type);
					}

					return true;
				}		
			}			
		}

		return false;
	}
}
