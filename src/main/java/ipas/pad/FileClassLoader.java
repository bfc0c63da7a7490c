package ipas.pad;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A ClassLoader that reads class files from a directory.
 */
public class FileClassLoader extends ClassLoader
{



   private String classDirectory;



   public FileClassLoader(String classDirectory)
   {

      this.classDirectory = classDirectory;

   }  // end constructor



   /**
    * Returns null instead of throwing ClassNotFoundException when no file for the name can be
    * read.
    */
   public Class findClass(String classname)
   { // start findClass()

      // First - Do not call a loadClass for classes that have already been loaded...
      Class resultClass = findLoadedClass(classname);
      if (resultClass != null) {
         System.out.println("...Found Application Class: " + classname);
         return resultClass;
      }

      // Second - Then check whether it is a system class
      try {
         // System classes take precedence over files in classDirectory.
         resultClass = findSystemClass(classname);
         System.out.println("...Found System Class: " + classname);
         return resultClass;
      }
      catch (ClassNotFoundException e) { // if not a system class, then try it...
         // Third - Try locating the class file locally...
         try {
            byte[] classData = readClassBytes(classname);
            // A null name makes defineClass take the class name from the bytes themselves.
            return defineClass(null, classData, 0, classData.length);
         }
         catch (Exception e1) { // class not found anywhere locally!
            return null;
         }
      }

   } // end findClass()



   // Reads the bytes of a class file from the class directory.
   private byte[] readClassBytes(String classname) throws IOException
   {

      System.out.print(">>> Loading class: " + classname);

      // The class name is used as the file name as is, with no package-to-folder or .class
      // mapping; e.g. a.B reads the file a.B in classDirectory.
      File classFile = new File(classDirectory, classname);
      // Sized from the file length; readFully throws EOFException if the file turns out shorter
      // when read.
      byte[] classData = new byte[(int) classFile.length()];
      FileInputStream fs = new FileInputStream(classFile);
      DataInputStream dis = new DataInputStream(fs);
      dis.readFully(classData); // read class from disk
      dis.close();

      System.out.println(" (done)");


      return classData;

   } // end readClassBytes()



} // end FileClassLoader
