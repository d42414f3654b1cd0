/*
 * Turns location strings into Commons VFS file objects. Before resolving, it expands placeholder
 * prefixes for environment variables, registry values, the application jar and system properties,
 * and it keeps URL passwords in a static cache. Archive handling reads compressionProperties
 * directly, so loadCompressionSettings must run before getArchiveType, toArchiveLocation or
 * isExpandable. Registry lookups run the reg command through ProcessOutputCollector and cache each
 * value they find. Other helpers format byte sizes, copy URLs and streams to files, fetch missing
 * or newer libraries, and unzip archives while keeping every entry inside the target folder. One
 * instance method writes Windows recycle-bin entries.
 */
package drarozo.model;

import drarozo.DraroZo;
import drarozo.ant.AntUtils;
import drarozo.ant.InputField;
import drarozo.misc.VectorProperties;
import drarozo.ui.WindowUtils;
import drarozo.ui.InputTaskDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.provider.local.LocalFile;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * Helpers for resolving VFS locations, archives, sizes and library downloads
 */
public class VfsFileHelper {

	/**
	 * Holds the four bytes, low byte first, of the index last computed by nextRecycleIndex.
	 * moveToRecycleBin copies them into its entry, so nextRecycleIndex must run first.
	 */
	private char[] recycleIndex = new char[4];
	/**
	 * Maps a lowercase name suffix (the text after a dot) to an archive scheme name. Each
	 * loadCompressionSettings call replaces the whole table.
	 */
	public static VectorProperties compressionProperties;

	private static Properties passwords = new Properties();

	private static Pattern credentialPattern = Pattern.compile( "([a-z]+://.*)(:.*@)([a-zA-Z0-9%:_\\-\\.]+)/.*" );
	/**
	 * Holds each successful registry value under its exact query string. Fallbacks to user.home
	 * are not stored, so a failed query runs the command again next time.
	 */
	private static Properties registryCache = new Properties();

	/**
	 * Formats sizes of at most 1024 bytes in the default locale, with grouping.
	 */
	private static final NumberFormat integerFormat = NumberFormat.getInstance();

	/**
	 * Created lazily by formatSize, with exactly one fraction digit.
	 */
	private static NumberFormat decimalFormat;
	/**
	 * The folder that contains the running code source; it is set on the first resolveAppFile call
	 * and reused after that.
	 */
	private static File baseDirectory;;

	/**
	 * Resolves appPath against the parent of DraroZo's code-source location, which for a jar is
	 * the folder holding the jar. If that location cannot be turned into a URI, the working
	 * directory is used instead.
	 */
	public static File resolveAppFile( String appPath ) {
		if ( baseDirectory == null ) {
			try {
				baseDirectory = new File( DraroZo.class.getProtectionDomain()
						.getCodeSource().getLocation().toURI().getPath() )
						.getParentFile();
			}
			catch ( URISyntaxException e ) {
				baseDirectory = new File( System.getProperty( "user.dir" ) );
			}
		}
		return new File( baseDirectory, appPath );
	}

	/**
	 * Reads suffix-to-archive-type settings through the model's resource opener, defaulting to
	 * Compression.txt when no name or an empty one is given. The table is replaced before loading,
	 * so a null stream or any exception leaves it empty rather than null, and the exception is
	 * swallowed.
	 */
	public static void loadCompressionSettings( AppModel appModel, String compsettings ) {
		if ( compsettings == null || compsettings.equals( "" ) )
			compsettings = "Compression.txt";
		compressionProperties = new VectorProperties();
		try {
			InputStream inp = appModel.getRsc().openStream( compsettings );
			if ( inp != null ) {
				compressionProperties.load( inp );
				inp.close();
			}
		}
		catch ( Exception e ) {
			e.getMessage();
		}
	}

	/**
	 * Expands at most one placeholder form, chosen by the first matching prefix, then fills in or
	 * remembers a password and resolves the result through the VFS manager. <root> returns the
	 * root of the working directory's file system, and a name with no colon and no leading slash
	 * resolves against the plug-in's current location; both return early. Every throwable, the
	 * declared IOException included, leaves unchanged through sneakyThrow.
	 */
	public static FileObject resolveLocation( String loc, BaseModel model ) throws IOException {
		try {
			if ( loc.equals( "<root>" ) ) {
				String root = System.getProperty( "user.dir" );
				return VFS.getManager().resolveFile( root ).getFileSystem()
						.getRoot();
			}
			else if ( loc.startsWith( "<Env." ) ) {
				int endIdx = loc.indexOf( '>' );
				if ( endIdx == -1 )
					throw new IOException( "Invalid URL " + loc );
				// 5 is the length of <Env.; for example, <Env.HOME>/docs with HOME=/u yields the
				// name HOME and the location /u/docs.
				String envName = loc.substring( 5, endIdx );
				// If no entry matches, loc keeps its placeholder and goes on to VFS resolution
				// unchanged.
				Enumeration en = AntUtils.getProcEnvironment().elements();
				while ( en.hasMoreElements() ) {
					String envElem = ( String ) en.nextElement();
					int eqIdx = envElem.indexOf( '=' );
					// Entries are NAME=value strings. The match is case-sensitive and covers the
					// whole name, so <Env.HOME> does not pick HOMEPATH=.
					if ( envElem.startsWith( envName + '=' ) ) {
						String pre = envElem.substring( eqIdx + 1 );
						if ( endIdx == loc.length() - 1 ) {
							loc = pre;
							break;
						}
						loc = pre + loc.substring( endIdx + 1 );
						break;
					}
				}
			}
			else if ( loc.startsWith( "<\"HK" ) ) {
				int endIdx = loc.indexOf( '>' );
				if ( endIdx == -1 )
					throw new IOException( "Invalid URL " + loc );
				String rest = endIdx == loc.length() - 1 ? "" : loc
						.substring( endIdx + 1 );
				// substring(1, ...) keeps the leading quote. For <"HKLM\Key" /v Name>\sub,
				// queryRegistry receives "HKLM\Key" /v Name and \sub is appended to its answer. A
				// failed lookup gives user.home followed by \sub.
				String regQuery = loc.substring( 1, endIdx );
				loc = queryRegistry( regQuery ) + rest;
			}
			else if ( loc.startsWith( "<Win." ) ) {
				int endIdx = loc.indexOf( '>' );
				if ( endIdx == -1 )
					throw new IOException( "Invalid URL " + loc );
				String rest = endIdx == loc.length() - 1 ? "" : loc
						.substring( endIdx + 1 );
				String regQuery = loc.substring( 5, endIdx );
				// A value name with spaces is quoted so it reaches reg as one argument; for
				// example, My Pictures becomes "My Pictures".
				if ( regQuery.contains( " " ) && !regQuery.startsWith( "\"" ) ) {
					regQuery = "\"" + regQuery + "\"";
				}
				regQuery = "\"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\" /v "
						+ regQuery;
				loc = queryRegistry( regQuery ) + rest;
			}
			else if ( loc.startsWith( "<drarozo.jar>" ) ) {
				// The code source of the model's class gives the jar URL. When it ends in
				// lib/ant.jar, the last 11 characters (that suffix) become DraroZo.jar, which
				// points to the jar beside the lib folder.
				String location = model.getClass().getProtectionDomain()
						.getCodeSource().getLocation().toString();

				if ( location.endsWith( "lib/ant.jar" ) ) {
					location = location.substring( 0, location.length() - 11 )
							+ "DraroZo.jar";
				}
				// 13 is the length of <drarozo.jar>, and what follows it becomes the path inside
				// the jar; for example, <drarozo.jar>icons/a.png gives
				// jar:<location>!/icons/a.png.
				String rest = loc.equals( "<drarozo.jar>" ) ? "" : loc
						.substring( 13 );
				loc = "jar:" + location + "!/" + rest;
			}
			else if ( loc.indexOf( '<' ) != -1 ) {
				int startIdx = loc.indexOf( '<' );
				int endIdx = loc.indexOf( '>', startIdx );
				if ( endIdx == -1 )
					throw new IOException( "Invalid URL " + loc );
				String middle = System.getProperty( loc.substring( startIdx + 1,
						endIdx ) );
				if ( endIdx == loc.length() - 1 )
					loc = middle;
				else
					loc = loc.substring( 0, startIdx )
							+ middle
							+ loc.substring( endIdx + 1 );
			}
			else if ( loc.indexOf( ":" ) == -1 && !loc.startsWith( "/" ) ) {
				// Relative names skip password handling and the SFTP options below.
				return model.getPlugIn().getCurrentLocation().resolveFile( loc );
			}

			// From here on, loc may carry a cached or freshly entered password in place of ***, or
			// a literal password that substitutePassword remembers.
			String original = substitutePassword( loc, model );
			// key under which the password is cached
			String passwordKey = null;
			Matcher m = credentialPattern.matcher( original );
			if ( m.find() ) {
				// This builds the same key that substitutePassword stores, so a failed resolve
				// below can drop the cached password and the next attempt asks again.
				passwordKey = m.group( 1 ) + ":***@" + m.group( 3 );
			}

			FileSystemOptions fsOpt = new FileSystemOptions();

			// For sftp URLs, every public method named setUserInfo on the SFTP config builder is
			// invoked reflectively with these options and a new TrustEveryoneUserInfo instance.
			// Any failure is printed and resolution continues without it.
			if ( original.toLowerCase().startsWith( "sftp:" ) ) {
				try {
					@SuppressWarnings("rawtypes")
					Class trustAll = Class
							.forName( "org.apache.commons.vfs.provider.sftp.TrustEveryoneUserInfo" );

					Method[] sftpMethods = SftpFileSystemConfigBuilder
							.getInstance().getClass().getMethods();
					for ( int i = 0; i < sftpMethods.length; i++ ) {
						if ( sftpMethods[ i ].getName().equals( "setUserInfo" ) ) {
							Object[] args = { fsOpt, trustAll.newInstance() };
							sftpMethods[ i ].invoke(
									SftpFileSystemConfigBuilder.getInstance(), args );
						}
					}
				}
				catch ( Exception e ) {
					e.printStackTrace();
				}
			}
			// if URL is on Windows, use file protocol via URI syntax
			if ( ( original.indexOf( ":" ) == 1 ) && ( new File( original ).exists() ) )
				original = new File( original ).toURI().toString();

			// A drive path such as C:\tmp\a.txt was turned into file:/C:/tmp/a.txt above. Only a
			// failed resolve of a URL that matched credentialPattern clears the cached password,
			// and the exception is rethrown unchanged.
			try {
				return VFS.getManager().resolveFile( original, fsOpt );
			}
			catch ( IOException e2 ) {
				if ( passwordKey != null ) {
					passwords.remove( passwordKey );
				}
				throw e2;
			}
		}
		catch ( Throwable t ) {
			// sneakyThrow always throws, so this throw is never reached; it only lets the compiler
			// see that the branch ends.
			throw VfsFileHelper.<RuntimeException> sneakyThrow( t );
		}
	}

	/**
	 * Handles two forms. A location containing :***@ gets the marker replaced by the password
	 * cached for its prefix; if none is cached, the user is asked in a dialog, and the answer is
	 * URL-encoded as ISO-8859-1 and cached. Cancelling returns the location unchanged. Otherwise,
	 * a literal password in a URL matching credentialPattern is cached under the masked form, so
	 * later *** locations reuse it.
	 */
	private static String substitutePassword( String loc, BaseModel model ) throws UnsupportedEncodingException {
		String password;
		int p = loc.indexOf( ":***@" );
		if ( p != -1 ) {
			String locBase = loc.substring( 0, loc.indexOf( '/', p ) );
			if ( passwords.getProperty( locBase ) != null ) {
				password = passwords.getProperty( locBase );
			}
			else {
				InputField uriPasswordField = new InputField( "Please enter the password",
						"uriPassword", "password" );
				InputTaskDialog passwordQuery = new InputTaskDialog( model,
						"Password required", uriPasswordField );
				WindowUtils.createDialog( passwordQuery, model.getGlobalModel().getMainFrame() );
				if ( passwordQuery.hasCanceled() ) {
					return loc;
				}
				password = URLEncoder.encode( passwordQuery
						.getString( "uriPassword" ), "ISO-8859-1" );
				passwords.put( locBase, password );
			}
			loc = loc.substring( 0, p + 1 ) + password + loc.substring( p + 4 );
		}
		else {
			// remember password
			Matcher m = credentialPattern.matcher( loc );
			if ( m.find() ) {
				int s = m.start( 2 );
				String passwordKey = m.group( 1 ) + ":***@" + m.group( 3 );
				password = loc.substring( s + 1, loc.indexOf( '@', s ) );
				passwords.put( passwordKey, password );
			}
		}
		return loc;
	}

	public static FileObject toArchiveLocation( FileObject fo ) {
		try {
			String archiveType = getArchiveType( fo );
			if ( fo.getType() != FileType.FILE || archiveType == null ) {
				return fo;
			}

			String locURL = getArchiveType( fo ) + ":" + fo.getName().getURI();

			if ( archiveType.equals( "gz" ) || archiveType.equals( "bz2" ) ) {
				locURL += '/';
			}
			else {
				locURL += "!/";
			}

			return VFS.getManager().resolveFile( locURL );
		}
		catch ( Throwable t ) {
			throw VfsFileHelper.<RuntimeException> sneakyThrow( t );
		}
	}

	/**
	 * Tries the text after each dot from left to right, so the longest suffix wins: for a.tar.gz
	 * it checks tar.gz before gz. The name is lowercased, so only lowercase keys can match. It
	 * returns null when nothing matches or the name has no dot.
	 */
	public static String getArchiveType( FileObject fo ) {
		String baseName = fo.getName().getBaseName().toLowerCase();
		int dot = baseName.indexOf( '.' );
		while ( dot != -1 ) {
			String suffix = baseName.substring( dot + 1 );
			if ( compressionProperties.containsKey( suffix ) ) {
				return compressionProperties.getProperty( suffix );
			}
			dot = baseName.indexOf( '.', dot + 1 );
		}
		return null;
	}

	/**
	 * Picks the largest unit, in steps of 1024, that the size strictly exceeds, and shows one
	 * decimal digit. For example, 1536 gives 1.5 KB in a locale using a dot, while exactly 1024
	 * stays in bytes.
	 */
	public static String formatSize( long size ) {
		if ( decimalFormat == null ) {
			decimalFormat = NumberFormat.getInstance();
			decimalFormat.setMinimumFractionDigits( 1 );
			decimalFormat.setMaximumFractionDigits( 1 );
		}
		String sizeStr = "";
		if ( size > ( 1024 * 1024 * 1024 ) ) {
			sizeStr = decimalFormat.format( ( ( double ) size ) / ( 1024 * 1024 * 1024 ) ) + " GB";
		}
		else if ( size > ( 1024 * 1024 ) ) {
			sizeStr = decimalFormat.format( ( ( double ) size ) / ( 1024 * 1024 ) ) + " MB";
		}
		else if ( size > ( 1024 ) ) {
			sizeStr = decimalFormat.format( ( ( double ) size ) / ( 1024 ) ) + " KB";
		}
		else {
			sizeStr = integerFormat.format( size ) + " B";
		}
		return sizeStr;
	}

	/**
	 * check if fo is a folder
	 */
	public static boolean isFolder( FileObject fo ) {
		// A name check runs first and reports a file without touching the file system when the
		// last segment has a 2 to 4 character extension after a dot that is not the segment's
		// first character. For example, /d/a.txt has length 8, dot 4 and slash 2; 4 > 3, 4 < 6 and
		// 8 - 4 < 6, so the result is false. Paths of three characters or fewer skip this check.
		try {
			String path = fo.getName().getPath();
			if ( path.length() > 3 ) {
				int dotPos = path.lastIndexOf( '.' );
				int slashPos = path.lastIndexOf( '/' );
				if ( ( dotPos > ( slashPos + 1 ) )
						&& ( dotPos < path.length() - 2 )
						&& ( ( path.length() - dotPos ) < 6 ) ) {
					// name has a short extension, treat it as a file
					return false;
				}
			}
			// For local files, the isDirectory answer of the replicated java.io.File is used;
			// other providers, or a null replica, fall back to the VFS type.
			if ( fo instanceof LocalFile ) {
				File localFile = fo.getFileSystem().replicateFile( fo, Selectors.SELECT_SELF );
				if ( localFile != null )
					return localFile.isDirectory();
			}
			return fo.getType() == FileType.FOLDER;
		}
		catch ( IOException e ) {
			// Errors count as not a folder.
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isExpandable( FileObject dir ) {
		try {
			// A non-folder with a configured suffix also counts as expandable, since the suffix
			// check ignores the type; errors give false.
			if ( dir.getType() == FileType.FOLDER ) {
				return true;
			}
			if ( getArchiveType( dir ) != null ) {
				return true;
			}
			return false;
		}
		catch ( IOException e ) {
			e.printStackTrace();
			return false;
		}
	}

	public Hashtable getDriveMap() {
		// Maps drive roots A:\ through Z:\ to 0 through 25. moveToRecycleBin looks up the
		// uppercased first three characters of a path here, so only paths that begin with a drive
		// letter, a colon and a backslash find an entry.
		Hashtable map = new Hashtable();
		String driveName = "";
		char curChar = 'A';
		for ( int i = 0; i < 26; i++ ) {
			String letter = curChar + "";
			map.put( letter + ":\\", new Integer( i ) );
			curChar++;
		}
		return map;
	}

	/**
	 * moves the file into the Windows recycle bin by appending an entry to
	 * its INFO2 file
	 */
	@Deprecated
	public void moveToRecycleBin( final File file ) {
		// Builds an 800-character entry in memory and writes it to a temp file. It then patches a
		// time value and a size at byte offsets 268 to 278 of that file, appends the whole file to
		// INFO2 in the bin folder, and renames the file into the bin.
		Hashtable driveMap = getDriveMap();
		char[] data = new char[ 800 ];
		for ( int i = 0; i < 800; i++ )
			data[ i ] = 0;
		// get volume identifier from path
		String prefix = file.getPath().substring( 0, 3 );
		// For example, c:\temp\a.txt gives C:\, which is used both as the drive-map key and as the
		// start of the bin search.
		prefix = prefix.toUpperCase();
		String listPath = findRecycleBin( prefix );
		System.err.println( "Found bin: " + listPath );
		String oldName = file.getPath();
		// Windows FILETIME format
		long now = ( System.currentTimeMillis() + 11644473600000L ) * 10000L;
		// low v, high v - FILETIME in double word format
		int hi = ( int ) ( now >> 32 ), lo = ( int ) now;
		// The returned value names the renamed file; for example, index 5 for c:\x\a.txt gives
		// Dc5.txt in the bin folder.
		int index = nextRecycleIndex( listPath );
		short drive = ( ( Integer ) driveMap.get( prefix ) ).shortValue();
		// encodeName returns two chars per name character, which are copied from position 279
		// onward.
		char[] charEnc = encodeName( oldName );
		char[] nulls = new char[ 256 ];
		for ( int i = 0; i < nulls.length; i++ )
			nulls[ i ] = 0;
		// copy original file name with path to temp entry
		char[] pathChars = file.getPath().toCharArray();
		// The plain path goes at the start of the entry; the positions after it stay zero from the
		// fill above.
		for ( int i = 0; i < pathChars.length; i++ )
			data[ i ] = pathChars[ i ];
		for ( int i = 0; i < charEnc.length; i++ ) {
			data[ 279 + i ] = charEnc[ i ];
		}
		// The drive number goes at position 264 and the four index chars from recycleIndex at
		// positions 260 to 263.
		data[ 264 ] = ( char ) drive;
		for ( int i = 0; i < 4; i++ ) {
			data[ 260 + i ] = recycleIndex[ i ];
		}
		try {
			// The temp file stages the entry so its bytes can be patched with RandomAccessFile
			// before they are appended; it is removed at exit.
			File tempinfo = File.createTempFile( "INFO3", "" );
			tempinfo.deleteOnExit();
			BufferedWriter bw = new BufferedWriter( new FileWriter( tempinfo ) );
			bw.write( data );
			bw.flush();
			bw.close();
			// update sizes and times
			RandomAccessFile raf = new RandomAccessFile( tempinfo, "rw" );
			raf.seek( 268 );
			short loHi = ( short ) ( lo >> 16 ), loLo = ( short ) ( lo );
			short hiHi = ( short ) ( hi >> 16 ), hiLo = ( short ) ( hi );
			// write in little endian format
			char chunk1 = ( char ) ( ( loHi >> 8 ) & 0xff ), chunk2 = ( char ) ( loHi & 0xff ), chunk3 = ( char ) ( ( loLo >> 8 ) & 0xff ), chunk4 = ( char ) ( loLo & 0xff ), chunk5 = ( char ) ( ( hiHi >> 8 ) & 0xff ), chunk6 = ( char ) ( hiHi & 0xff ), chunk7 = ( char ) ( ( hiLo >> 8 ) & 0xff ), chunk8 = ( char ) ( hiLo & 0xff );
			// chunk4 holds bits 0 to 7 of lo and chunk1 bits 24 to 31. Writing lo's bytes lowest
			// first, then hi's the same way, fills offsets 268 to 275.
			raf.writeByte( chunk4 );
			raf.writeByte( chunk3 );
			raf.writeByte( chunk2 );
			raf.writeByte( chunk1 );
			raf.writeByte( chunk8 );
			raf.writeByte( chunk7 );
			raf.writeByte( chunk6 );
			raf.writeByte( chunk5 );
			// get file size, in 4k blocks
			short clusters = ( short ) toClusters( file.length() );
			char csHi = ( char ) ( ( clusters >> 8 ) & 0xff ), csLo = ( char ) ( clusters & 0xff );
			raf.writeByte( 0 );
			raf.writeByte( csLo );
			raf.writeByte( csHi );
			raf.close();
			// append temp entry data to INFO2 file
			BufferedReader br = new BufferedReader( new FileReader( tempinfo ) );
			FileWriter fw = new FileWriter( listPath + "\\INFO2", true );
			BufferedWriter tw = new BufferedWriter( fw );
			char[] cbuf = new char[ 800 ];
			int r;
			while ( ( r = br.read( cbuf ) ) != -1 ) {
				tw.write( cbuf, 0, r );
			}
			tw.flush();
			tw.close();
			fw.close();
			br.close();
			// touch INFO2 and desktop.ini
			new File( listPath + "\\" + "INFO2" ).setLastModified( System
					.currentTimeMillis() );
			new File( listPath + "\\" + "desktop.ini" ).setLastModified( System
					.currentTimeMillis() );
			String name = file.getName();
			// The suffix keeps its dot, and a name without a dot or ending in one gets none; for
			// example, a.tar.gz yields .gz.
			int dot = name.lastIndexOf( '.' );
			String suffix = "";
			if ( dot >= 0 && !name.endsWith( "." ) ) {
				suffix = name.substring( dot );
			}
			file.renameTo( new File( listPath + "\\D"
					+ prefix.substring( 0, 1 ).toLowerCase() + index + suffix ) );
		}
		catch ( Exception ex ) {
			// Errors are printed, not thrown, so callers get no sign of failure.
			ex.printStackTrace();
		}
	}

	private int toClusters( long l ) {
		// Works on the length cast to int. For example, 0 gives 0 and 4096 gives one block, which
		// is 16.
		int len = ( int ) l;
		int cluster = 4096;
		len = len / cluster;
		if ( l % ( cluster ) > 0 )
			len++;
		// length in 4k Bytes Cluster blocks in 256-wide blocks
		return ( len * cluster ) / 256;
	}

	private char[] encodeName( String name ) {
		// Fills the array in name order, two chars per character, from encodeChar's pairs.
		char[] nameChars = new char[ name.length() * 2 ];
		char[] cha = name.toCharArray();
		int pos = 0;
		for ( int i = 0; i < name.length(); i++ ) {
			char[] enc = encodeChar( cha[ i ] );
			nameChars[ pos++ ] = enc[ 0 ];
			nameChars[ pos++ ] = enc[ 1 ];
		}
		return nameChars;
	}

	private char[] encodeChar( int c ) {
		char[] encoded = new char[ 2 ];
		// The first two hex digits of c become the second char and any remaining digits the first.
		// For example, 0x20AC (20ac) gives {0xAC, 0x20}, and 'A' (41) gives {0, 0x41}.
		String enc = Integer.toHexString( c );
		int high = Integer.parseInt( enc.substring( 0, 2 ), 16 );
		if ( enc.length() > 2 ) {
			encoded[ 0 ] = ( char ) Integer.parseInt( enc.substring( 2 ), 16 );
		}
		else
			encoded[ 0 ] = 0;
		encoded[ 1 ] = ( char ) high;
		return encoded;
	}

	private String findRecycleBin( String vol ) {
		// Looks first in vol + Recycler for a writable subfolder whose name starts with S-1-5-21,
		// taking the first one listed. Then it tries vol + Recycled, and finally C:\Recycled,
		// which is returned whether or not it exists.
		File list[] = new File( vol + "Recycler" ).listFiles();
		if ( list != null ) {
			for ( int i = 0; i < list.length; i++ ) {
				if ( list[ i ].isDirectory() && list[ i ].canWrite() ) {
					if ( list[ i ].getName().startsWith( "S-1-5-21" ) ) {
						return list[ i ].getAbsolutePath();
					}
				}
			}
		}
		// search for other alternatives
		File l2 = new File( vol + "Recycled" );
		if ( l2.exists() ) {
			return l2.getAbsolutePath();
		}
		// still no bin found
		return new File( "C:\\Recycled" ).getAbsolutePath();
	}

	private int nextRecycleIndex( String binpath ) {
		// Reads the four bytes at offset 260 of the last 800-byte record in INFO2 as a
		// little-endian number, adds one, stores the bytes in recycleIndex and returns the new
		// value. An INFO2 of 20 bytes or fewer starts at 1. A missing file or read error prints
		// the trace and returns -1 without setting recycleIndex.
		int index = -1;
		try {
			RandomAccessFile info2 = new RandomAccessFile( new File( binpath
					+ "\\INFO2" ), "r" );
			long ix = 0;
			long length = new File( binpath + "\\INFO2" ).length();
			if ( length > 20 ) {
				long seekp = 260;
				// For example, a 1620-byte INFO2 is read from offset 1620 - 800 + 260 = 1080.
				ix = ( length - 800 + seekp );
				info2.seek( ix );
				int low = info2.readUnsignedByte();
				int high = info2.readUnsignedByte();
				high = high << 8;
				int fLow = low + high;
				low = info2.readUnsignedByte();
				high = info2.readUnsignedByte();
				high = high << 8;
				int fHigh = low + high;
				// get max Integer
				index = fLow + ( fHigh << 16 );
				// increment by 1
				index += 1;
				// Stores the new index low byte first; for example, stored bytes 05 00 00 00 give
				// 6, which becomes {6, 0, 0, 0}.
				short sl = ( short ) index;
				short sh = ( short ) ( index >> 16 );
				byte h1 = ( byte ) ( sh >> 8 );
				byte h2 = ( byte ) ( sh );
				byte l1 = ( byte ) ( sl >> 8 );
				byte l2 = ( byte ) ( sl );
				recycleIndex[ 3 ] = ( char ) ( h1 & 0xff );
				recycleIndex[ 2 ] = ( char ) ( h2 & 0xff );
				recycleIndex[ 1 ] = ( char ) ( l1 & 0xff );
				recycleIndex[ 0 ] = ( char ) ( l2 & 0xff );
				info2.close();
			}
			else {
				// no entries yet
				index = 1;
				// This is the same byte split for index 1, which gives {1, 0, 0, 0}.
				short sl = ( short ) index;
				short sh = ( short ) ( index >> 16 );
				byte h1 = ( byte ) ( sh >> 8 );
				byte h2 = ( byte ) ( sh );
				byte l1 = ( byte ) ( sl >> 8 );
				byte l2 = ( byte ) ( sl );
				recycleIndex[ 3 ] = ( char ) ( h1 );
				recycleIndex[ 2 ] = ( char ) ( h2 );
				recycleIndex[ 1 ] = ( char ) ( l1 );
				recycleIndex[ 0 ] = ( char ) ( l2 );
			}
		}
		catch ( FileNotFoundException e ) {
			e.printStackTrace();
		}
		catch ( IOException e ) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * @return the registry value if it exists, user.home otherwise
	 */
	public static String queryRegistry( String key ) {
		// Runs reg query with the key text as its arguments and waits for both the process and the
		// collector thread, so the output is complete before parsing. The value is everything
		// after the first REG_SZ, trimmed, and it is cached.
		if ( registryCache.containsKey( key ) ) {
			return registryCache.getProperty( key );
		}
		try {
			Process p = Runtime.getRuntime().exec(
					"reg query " + key );
			ProcessOutputCollector in = new ProcessOutputCollector(
					p.getInputStream() );
			in.start();
			p.waitFor();
			in.join();
			String output = in.getOutput();
			int startIndex = output.indexOf( "REG_SZ" );
			if ( startIndex == -1 ) {
				return System.getProperty( "user.home" );
			}
			String value = output
					.substring( startIndex + "REG_SZ".length() ).trim();
			registryCache.setProperty( key, value );
			return value;
		}
		catch ( Exception e ) {
			return System.getProperty( "user.home" );
		}
	}

	/**
	 * Copies the given files from the class path or the remote location into
	 * localDir when they are missing or outdated.
	 */
	public static void downloadLibraries( final String[] jarsToDownload,
			URL remoteArtifacts, File localDir )
			throws IOException {
		// Skips entries that are null, http URLs, or that start with .. or /. Only entry 0 is
		// compared by date; if its local copy is older, every later entry is fetched too,
		// otherwise only missing files are fetched. Each source is the class-path resource of that
		// name when present, else the name resolved against remoteArtifacts. A failed copy is
		// retried once, and a second failure is thrown.
		if ( jarsToDownload.length < 1 ) {
			return;
		}
		boolean needsUpdate = false;
		for ( int i = 0; i < jarsToDownload.length; i++ ) {
			String jarName = jarsToDownload[ i ];
			if ( jarName == null
					|| jarName.startsWith( "http://" )
					|| jarName.startsWith( ".." )
					|| jarName.startsWith( "/" ) ) {
				continue;
			}
			File libFile = new File( localDir, jarName.replace( '/',
					File.separatorChar ) );
			if ( i == 0 ) {
				// only the first file is checked for updates
				URL refFile = null;
				refFile = VfsFileHelper.class.getResource( "/" + jarName );
				if ( refFile == null ) {
					refFile = new URL( remoteArtifacts, jarName );
				}
				// A missing local file has lastModified 0, so any positive remote date marks an
				// update.
				long remoteDate = refFile.openConnection().getLastModified();
				if ( libFile.lastModified() < remoteDate ) {
					needsUpdate = true;
				}
			}
			if ( !needsUpdate && libFile.exists() ) {
				continue;
			}

			// Names with a slash get their parent folders created under localDir; for example,
			// ext/a.jar creates localDir/ext.
			if ( jarName.lastIndexOf( "/" ) != -1 ) {
				File subDir = new File( localDir, jarName.substring( 0,
						jarName.lastIndexOf( "/" ) ) );
				if ( !subDir.exists() ) {
					subDir.mkdirs();
				}
			}
			else if ( !localDir.exists() ) {
				localDir.mkdirs();
			}
			URL libUrl = null;
			libUrl = VfsFileHelper.class.getResource( "/" + jarName );
			if ( libUrl == null ) {
				libUrl = new URL( remoteArtifacts, jarName );
			}
			try {
				copyUrlToFile( libUrl, libFile );
			}
			catch ( IOException e ) {
				// retry - is the connection broken?
				copyUrlToFile( libUrl, libFile );
			}
		}
	}

	public static void copyUrlToFile( final URL inputUrl, File outFile ) throws IOException {
		// Replaces outFile with the URL's content; copyStream closes both streams.
		final URLConnection connect = inputUrl.openConnection();
		copyStream( new BufferedInputStream( connect.getInputStream() ),
				new FileOutputStream( outFile ) );
	}

	/**
	 * @param inputUrl
	 *            jar or zip URL
	 * @param outFile
	 *            jar or zip file
	 * @throws IOException
	 */
	public static void updateFromUrl( final URL inputUrl, File outFile ) throws IOException {
		final URLConnection connect = inputUrl.openConnection();
		// The file is fetched only when it is missing or older than the server date. An unknown
		// date reads as 0, so an existing file is then kept. Downloaded .zip files are unpacked
		// into their own folder.
		long remoteDate = connect.getLastModified();
		if ( !outFile.exists() || outFile.lastModified() < remoteDate ) {
			downloadTo( connect, outFile );
			if ( outFile.getName().endsWith( ".zip" ) ) {
				unzip( outFile, outFile.getParentFile() );
			}
		}
	}

	/**
	 * download to local file
	 */
	public static void downloadTo( final URLConnection connect, File jarFile ) throws IOException {
		// Uses an already opened connection, such as the one whose date updateFromUrl read.
		copyStream( new BufferedInputStream( connect.getInputStream() ),
				new FileOutputStream( jarFile ) );
	}

	/**
	 * utility method for copying streams
	 * 
	 * @param i
	 *            input stream
	 * @param o
	 *            output stream - closed at the end
	 * @throws IOException
	 */
	public static void copyStream( InputStream i, OutputStream o ) throws IOException {
		try {
			// Copies in 8 KB chunks until read returns -1. The finally block closes the output and
			// then the input, even when a read or write fails.
			byte[] buf = new byte[ 8192 ];
			for ( int r = i.read( buf ); r != -1; r = i
					.read( buf ) ) {
				o.write( buf, 0, r );
			}
		}
		finally {
			o.close();
			i.close();
		}
	}

	public static void unzip( File zipped, File target ) throws IOException {
		// Marks as executable each extracted file whose name has no dot after its first character
		// or ends in .sh; for example, run, .profile and start.sh qualify, but a.txt does not.
		ZipFile zf = new ZipFile( zipped );
		Enumeration entries = zf.entries();
		while ( entries.hasMoreElements() ) {
			ZipEntry ze = ( ZipEntry ) entries.nextElement();
			File unzipped = extractEntry( zf, ze, target );
			if ( !unzipped.isDirectory() ) {
				if ( unzipped.getName().indexOf( '.' ) <= 0 || unzipped.getName().endsWith( ".sh" ) ) {
					unzipped.setExecutable( true );
				}
			}
		}
	}

	private static File extractEntry( ZipFile zf, ZipEntry ze, File target )
			throws IOException {
		// Every entry passes through resolveEntry first. Directory entries become folders, and
		// file entries get their missing parent folders created before being copied.
		if ( ze.isDirectory() ) {
			File e = resolveEntry( target, ze.getName() );
			e.mkdirs();
			return e;
		}

		File outEntry = resolveEntry( target, ze.getName() );
		// required only for some really buggy zip files missing dir entries
		if ( !outEntry.getParentFile().exists() ) {
			outEntry.getParentFile().mkdirs();
		}
		copyStream( new BufferedInputStream( zf.getInputStream( ze ) ),
				new BufferedOutputStream( new FileOutputStream( outEntry ) ) );
		return outEntry;
	}

	private static File resolveEntry( File target, String name ) throws IOException {
		// Rejects names whose canonical path leaves target; for example, ../x under /t resolves to
		// /x, which neither equals /t nor starts with /t/. The separator added to the base keeps
		// /tmp2 from counting as inside /tmp.
		File outEntry = new File( target, name );
		String base = target.getCanonicalPath();
		String path = outEntry.getCanonicalPath();
		String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
		if ( !path.equals( base ) && !path.startsWith( prefix ) ) {
			throw new IOException( "Zip entry outside target directory: " + name );
		}
		return outEntry;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		// T is inferred as RuntimeException at the call sites, so the unchecked cast lets any
		// throwable pass through undeclared. The return type lets callers write throw
		// sneakyThrow(t).
		throw ( T ) thrown;
	}

}
