package u.aly;

/**
 * Gender codes 0 to 2, exposed through the bt interface.
 */
public enum az_2 implements bt{
    /**
     * Male
     */
    MALE(0),
    /**
     * Female
     */
    FEMALE(1),
    /**
     * Gender unknown
     */
    UNKNOWN(2);

    private final int value;
    private az_2(int value){
    	this.value = value;
    }
    

    /**
     * Get the integer value of this enum value.
     */
    @Override
    public int a() {
      return value;
    }

    /**
     * Find the value by its integer value.
     * @return null if the value is not found.
     */
    public static az_2 findByValue(int value) {
      switch(value){
	      case 0:
	        return MALE;
	      case 1:
	        return FEMALE;
	      case 2:
	        return UNKNOWN;
	      default:
	        return null;
      }
    }
}
