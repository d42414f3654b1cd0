/*
 * A thread that copies an input stream byte by byte into an in-memory writer until end of stream
 * or a read error; callers start it, join it, then read the collected text.
 */
package drarozo.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * utility class for process output collection
 */
class ProcessOutputCollector extends Thread {

	private InputStream input;
	private StringWriter output;

	ProcessOutputCollector( InputStream input ) {
		this.input = input;
		this.output = new StringWriter();
	}

	@Override
	public void run() {
		int b;
		try {
			while ( ( b = input.read() ) != -1 ) {
				output.write( b );
			}
		}
		catch ( IOException e ) {
			// not a problem, proceed
		}
	}

	String getOutput() {
		return output.toString();
	}

}
