/*
 * Envelope MessageBus hands to listeners: an int type fixed at construction plus a replaceable
 * Object payload.
 */
package media.video.music.slideshow.effect.playback;

public class BusMessage
{
	private int type;
	private Object payload;

	public BusMessage(int type, Object payload)
	{
		this.type = type;

		this.setPayload(payload);
	}

	public int getType()
	{
		return this.type;
	}

	public void setPayload(Object payload)
	{
		this.payload = payload;
	}

	public Object getPayload()
	{
		return this.payload;
	}
}
