package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

@GlideScriptable(name="GlideBoundedIntProperty")
public class BoundedIntProperty extends GlideProperty {

   /*
    * The minimum acceptable value.
    */
   private int fMin;
   
   /*
    * The maximum value.
    */
   private int fMax;

   /**
    * Creates a new integer property whose value is kept within the
    * provided range. A value below the minimum is read as the minimum,
    * and a value above the maximum is read as the maximum.
    * 
    * @param name                The name of the property to watch for.
    * @param def                 The default value for the property.
    * @param min                 The minimum value for the property.
    * @param max                 The maximum value for the property.
    */
   @GlideScriptable
   public BoundedIntProperty(String name, int def, int min, int max){
      super(name, def);
      this.fMin = min;
      this.fMax = max;
   }

   /**
    * Retrieves the integer value of the property.  If the
    * value is below the minimum, this min value
    * is returned; similarly for maximum.
    *
    */
   @Override
   @GlideScriptable
   public int getInt(){
      // The inherited value is read once and only clamped here; the stored property keeps whatever
      // was set. With min 10 and max 50, a stored 3 reads as 10 and 80 reads as 50.
      int i = super.getInt();
      if (i < fMin) 
         return fMin;
      // When min exceeds max, the min check wins for values below min, so the result can lie above
      // max.
      if (i > fMax)
         return fMax;
      return i;
   }
}
