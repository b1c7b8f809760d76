/*
 * Wraps one String as a Storable. serialize returns the string's bytes in the default encoding and
 * requires value to be non-null. deserialize builds the string from the whole buffer of an
 * LlpReader. If reading throws, the stack trace is printed and value is left as it was.
 */
package unnamed;

public final class TextData implements Storable{
    public String value = null;

    public TextData(){
    }
    
    public TextData(String s){
        value = s;
    }
 
    public final void deserialize(byte[] data){
        LlpReader d = new LlpReader(data);
        try{
            this.readFrom( d );
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
        
    public final byte[] serialize(){
        // Uses the platform's default character encoding, which must match the one used by
        // readFrom.
        byte[] data = value.getBytes();
        return data;
    }

    /**
     * Reads from the specified stream.
     */
    private void readFrom( LlpReader dis ) throws Exception
    {
        // The entire reader buffer becomes the value, decoded with the default encoding.
        value = new String(dis.buffer);
    }


    
}
