package ipas;

/**
 * Starts iPAS: opens the theater window.
 */
public class IPas
{
   public static void main(String[] args)
   {
      new TheaterFrame(true).setVisible(true);
   }
}
