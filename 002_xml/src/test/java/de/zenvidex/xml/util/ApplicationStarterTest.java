/*
 * Checks ApplicationStarter's launch of a main class from jars found in the directories listed in
 * the de.zenvidex.jardirs system property. The test writes Launched into a jar and starts it by
 * class name with two arguments. It then checks the printed jar-and-class line, the arguments
 * received and that ApplicationStarter is the class's loader. It also checks that the thread's
 * context loader changed and, where /proc exists, that the jar is no longer open.
 */
package de.zenvidex.xml.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationStarterTest
{
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** Written into a jar and run from there. */
  public static class Launched
  {
    /**
     * Results go into system properties because this class runs under another class loader, where
     * its statics are separate from the test's copy.
     */
    public static void main( String[] args )
    {
      System.setProperty( "launched.args", String.join( " ", args ) );
      System.setProperty( "launched.loader", Launched.class.getClassLoader().getClass().getName() );
    }
  }

  @Test
  public void runsMainOfClassFromJarDirectory() throws Exception
  {
    // The class bytes are copied from the test class path under the same entry name, so the class
    // can be found inside the jar.
    String entry = Launched.class.getName().replace( '.', '/' ) + ".class";
    File jar = dir.newFile( "app.jar" );
    JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) );
    out.putNextEntry( new JarEntry( entry ) );
    InputStream in = getClass().getClassLoader().getResourceAsStream( entry );
    byte[] buffer = new byte[4096];
    for ( int n; ( n = in.read( buffer ) ) != -1; )
      out.write( buffer, 0, n );
    in.close();
    out.close();

    // Two directories separated by ':', the second one missing, so a directory that does not exist
    // must not stop the search.
    System.setProperty( "de.zenvidex.jardirs", dir.getRoot().getPath() + ":/no/such/dir" );
    PrintStream oldOut = System.out;
    // The context loader is saved because the launch replaces it; restoring it in finally keeps
    // later tests on the normal loader.
    ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut( new PrintStream( printed, true ) );
    try
    {
      ApplicationStarter.main( new String[] { Launched.class.getName(), "a", "b" } );
      assertNotSame( oldLoader, Thread.currentThread().getContextClassLoader() );
    }
    finally
    {
      System.setOut( oldOut );
      Thread.currentThread().setContextClassLoader( oldLoader );
      System.clearProperty( "de.zenvidex.jardirs" );
    }
    // The printed line begins with the jar's file name, then " > " and the class name.
    assertTrue( printed.toString(), printed.toString().startsWith( "app.jar > " + Launched.class.getName() ) );
    assertEquals( "a b", System.getProperty( "launched.args" ) );
    // Launched is also on the test class path, yet its defining loader is ApplicationStarter, so
    // the copy in the jar was the one loaded.
    assertEquals( ApplicationStarter.class.getName(), System.getProperty( "launched.loader" ) );

    // no open file of this process (where /proc lists them) is the jar any more
    File[] openFiles = new File( "/proc/self/fd" ).listFiles();
    // The fd entries are symbolic links, so canonical paths are compared; where /proc is absent,
    // listFiles gives null and the loop does not run.
    for ( int i = 0; openFiles != null && i < openFiles.length; i++ )
      assertFalse( "jar left open", jar.getCanonicalPath().equals( openFiles[i].getCanonicalPath() ) );
  }
}
