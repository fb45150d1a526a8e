/*
 * Starts a named class through a class loader that asks its parent first and then searches the
 * .jar and .zip archives in the configured directories, defining the class from bytes read out of
 * the first archive that holds it. The constructor fills the directory set from the system
 * property and installs the loader as the thread's context loader. main then loads the class named
 * by the first argument, instantiates it and reflectively calls its main with the remaining
 * arguments.
 */
package de.zenvidex.xml.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class loader that adds classes from .jar and .zip files found in the directories listed in the
 * system property "de.zenvidex.jardirs".
 */
public class ApplicationStarter extends ClassLoader
{
  /**
   * A HashSet, so repeated directories collapse and the search order between directories is
   * unspecified.
   */
  private HashSet dirs = new HashSet();

  public ApplicationStarter( String[] args )
  {
    String jarDirsString = System.getProperty( "de.zenvidex.jardirs" );
    if ( jarDirsString != null )
    {
      // Both ';' and ':' separate entries, so any colon inside a path also splits it; on Windows,
      // where ':' follows the drive letter, only ';' does.
      StringTokenizer jarDirs = new StringTokenizer( jarDirsString, File.pathSeparator.equals( ";" ) ? ";" : ";:" );
      while( jarDirs.hasMoreTokens() )
        addDir( jarDirs.nextToken() );
    }

    // Code that looks classes up through the context loader can then reach the jar directories
    // too.
    Thread.currentThread().setContextClassLoader( this );
  }

  public static void main( String[] args ) throws Exception
  {
    ApplicationStarter starter = new ApplicationStarter( args );

    // Passing true skips the parent's findClass, so the class must come from an archive in the jar
    // directories or a ClassNotFoundException is thrown.
    Class c = starter.findClass( args[0], true );

    // Needs an accessible no-argument constructor; main is invoked on this instance.
    Object object = c.newInstance();

    Class[] argsDefinition = new Class[1];
    argsDefinition[0] = args.getClass();

    Method main = c.getDeclaredMethod(
                    "main",
                    argsDefinition );

    // Drops the class name, e.g. {"de.x.Main", "in.xml", "-p"} becomes {"in.xml", "-p"}.
    String[] newArgs = new String[args.length-1];
    for ( int i = 1; i < args.length; i++ )
      newArgs[i-1] = args[i];

    Object[] argsImpl = new Object[1];
    argsImpl[0] = newArgs;

    main.invoke( object, argsImpl );
  }

  public void addDir( String dir )
  {
    dirs.add( dir );
  }

  public Class loadClass( JarFile jarFile, String classname ) throws IOException
  {
    String filename = classname.replace('.','/') + ".class";
    JarEntry jarEntry = jarFile.getJarEntry( filename );
    if ( jarEntry == null )
      return null;

    int size = (int)jarEntry.getSize();
    byte[] buffer= new byte[size];

    InputStream byteStream = jarFile.getInputStream( jarEntry );

    // A single read may return fewer bytes than asked, so reading repeats until size bytes are in
    // the buffer.
    for ( int bytesRead = 0;
          bytesRead < size;
          bytesRead = bytesRead +
                      byteStream.read( buffer, bytesRead, size - bytesRead ) );
    byteStream.close();

    Class c = null;
    try
    {
      // Errors from defineClass, such as a malformed class file, are printed and null is returned,
      // so the search moves on to the next archive.
      c = defineClass( classname, buffer, 0, buffer.length );
    }
    catch ( Error ex )
    {
      System.err.println( ex.toString() );
    }

    return c;
  }

  protected URL findResource( String name )
  {
    System.out.println( "findResource: " + name );
    return super.findResource( name );
  }

  protected Class loadClass( String name, boolean resolve )
    throws ClassNotFoundException
  {
    try
    {
      // Parent delegation comes first; only when the parent fails does the search continue through
      // findClass.
      return super.loadClass( name, resolve );
    }
    catch ( ClassNotFoundException ex )
    {
      // not found by the parent, search the jar directories
    }
    catch ( NoClassDefFoundError ex )
    {
      // not found by the parent, search the jar directories
    }
    return findClass( name );
  }

  protected Class findClass( String name ) throws ClassNotFoundException
  {
    return findClass( name, false );
  }

  protected Class findClass( String name, boolean notInParent ) throws ClassNotFoundException
  {
    if ( !notInParent )
    {
      try
      {
        return super.findClass( name );
      }
      catch ( ClassNotFoundException ex )
      {
        // fall through to the jar directories
      }
      catch ( NoClassDefFoundError ex )
      {
        // fall through to the jar directories
      }
    }

    Iterator d = dirs.iterator();
    while ( d.hasNext() )
    {
      String dir = (String)d.next();
      File[] jarFiles = new File( dir ).listFiles(
        new FileFilter()
        {
          public boolean accept( File pathname )
          {
            String name = pathname.getName().toLowerCase();
            // Selects archives by file extension alone, ignoring case.
            if ( !name.endsWith( ".jar" ) && !name.endsWith( ".zip" ) )
              return false;
            else
              return true;
          }
        });

      // directory missing or not readable
      if ( jarFiles == null )
        continue;

      for (int f = 0; f < jarFiles.length; f++)
      {
        try
        {
          JarFile jarFile = new JarFile( jarFiles[f] );
          Class c;
          try
          {
            c = loadClass( jarFile, name );
          }
          finally
          {
            // the class bytes are read, so the archive is not needed any more
            jarFile.close();
          }
          // Null means this archive lacks the entry or defining failed; the next archive is tried.
          if ( c == null )
            continue;

          // Reports on standard output which archive supplied each class.
          System.out.println( jarFiles[f].getName() + " > " + name );
          return c;
        }
        catch ( IOException ex )
        {
          // An archive that cannot be opened or read is reported and skipped.
          System.err.println( ex.toString() );
        }
      }
    }

    // Reached when no archive in any directory supplied the class.
    throw new ClassNotFoundException( name );
  }
}
