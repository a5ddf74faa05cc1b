/*
 * Produces a wobble offset. Each getValue call while tumbling moves a phase by freq and wraps it
 * at 512. The phase is shifted right by 4 to index a 32-entry sine table, and the result is
 * divided by (10 - force).
 */
package RalriRel;

class Tumbler
{
	public byte force;
	public byte freq;
	public int value;
	public boolean tumbling;
	
	private static final int sinus[] = {0,	6,	12,	18,	23,	27,	30,	31,	32,	31,	30,	27,	23,	18,	12,	6,	0,	-6,	-12,-18,
										-23,-27,-30,-31,-32,-31,-30,-27,-23,-18,-12,-6};

	public Tumbler()
	{
		force = 1;
		freq = 1;
		value = 0;
		tumbling = true;
	}

	public Tumbler(int _force, int _freq, boolean _tumbling)
	{
	    force = (byte)_force;
	    freq = (byte)_freq;
	    value = 0;
	    tumbling = _tumbling;
	}

	public Tumbler(int _force, int _freq, boolean _tumbling, int _value)
	{
	    force = (byte)_force;
	    freq = (byte)_freq;
	    value = _value;
	    tumbling = _tumbling;
	}

	public int getValue()
	{
		if(tumbling)
		{
			value += freq;
			if(value >= 512)
				value -= 512;

			// Example: value 128 gives index 8, entry 32, and with force 1 the result is 32/9 = 3.
			// Wrapping keeps the index in 0..31 as long as freq stays under 512.
			return (sinus[value>>4] / (10-force) );
		}
		else return 0;
	}
}
