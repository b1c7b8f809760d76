package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A place record with 23 fields; fields 11 to 22 are the extra details written and read here in
 * one fixed order.
 */
public final class OfferItem
    extends PlaceRecord
    
{
    public boolean hidden;

    public static int FIELD_COUNT = 23;

    public boolean reported = false;
    public Image image = null;
    public String note = "";

    public OfferItem()
    {
        super(FIELD_COUNT);
        this.hidden = false;
        version = 12;
    }

    /**
     * A failed read is only printed, so the item can come back with some fields still at their
     * defaults.
     */
    public OfferItem(final LlpReader source)
    {
        this();

        try
        {
            readCompact(source);
        }
        catch (final Exception caught)
        {
            caught.printStackTrace();
        }
    }

    public OfferItem(final PlaceRecord source)
    {
        this();

        copyFrom(source);
    }


    public final void translate(final String translation)
    {
        // A null value becomes an empty string, so getSummary never writes "null".
        setField(11, translation != null ? translation : "");
    }

    public final void setStreet(final String street)
    {
        setField(12, street != null ? street : "");
    }

    private void setCity(final String city)
    {
        setField(13, city != null ? city : "");
    }

    public final void setPhone(final String phone)
    {
        setField(14, phone != null ? phone : "");
    }

    public final void setZip(final String zip)
    {
        setField(15, zip != null ? zip : "");
    }

    private void setState(final String state)
    {
        setField(16, state != null ? state : "");
    }

    private void setCountry(final String country)
    {
        setField(17, country != null ? country : "");
    }

    public final void setWebsite(final String url)
    {
        setField(20, url != null ? url : "");
    }

    /**
     * A null rating is stored as "0" rather than an empty string.
     */
    public final void setRating(final String stars)
    {
        setField(22, stars != null ? stars : "0");
    }

    public final void setEmail(final String email)
    {
        setField(21, email != null ? email : "");
    }

    public final void readFrom(final LlpReader source)
    {
        super.readFrom(source);
        loadFields(source);
    }

    public final String toEncodedString()
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(super.toEncodedString());
        buffer.append(getSummary());

        return buffer.toString();
    }


    /**
     * Order must match getSummary: fields 11 to 17, two skipped tokens (fields 18 and 19), fields
     * 20 to 22, then the reported flag.
     */
    public final void loadFields(final LlpReader source)
    {
        translate(source.readString());            
        setStreet(source.readString()); 
        setCity(source.readString()); 
        setPhone(source.readString()); 
        setZip(source.readString());       
        setState(source.readString());          
        setCountry(source.readString());         
        source.skipTokens(2); 
        setWebsite(source.readString());        
        setEmail(source.readString());             
        setRating(source.readString());             
        
        final String rep = source.readString();
        // Only the exact string "1" sets reported; empty, null or any other value clears it.
        reported = !StringUtils.isEmpty(rep) && rep.equals("1");
    }


    /**
     * Writes fields 11 to 22 each followed by "#", then the reported flag as "1" or "0" and "#".
     */
    public final String getSummary()
    {
        final StringBuffer buffer = new StringBuffer();
        for (int i = 11; i < FIELD_COUNT; i++)
        {
            if (i == 12)
            {
                buffer.append(getField(i));
            }
            else
            {
                buffer.append(getField(i));
            }

            buffer.append("#");
        }

        buffer.append(reported ? "1" : "0").append("#");
        return buffer.toString();
    }


    public final String getLabel()
    {
        final StringBuffer buffer = new StringBuffer();

        // Version 14 and hidden items use the base label and skip the street, phone and zip parts.
        if (version == 14 || hidden)
        {
            return super.getLabel();
        }
        else
        {
            if (!StringUtils.isEmpty(getField(12)))
            {
                buffer.append(new StringBuffer().append(getField(12).trim()).append(", ").toString());
            }

            // Field 15 wins over field 14, so at most one of the two appears.
            if (!StringUtils.isEmpty(getField(15), true))
            {
                buffer.append(new StringBuffer().append(getField(15)).append(", ").toString());
            }
            else if (!StringUtils.isEmpty(getField(14), true))
            {
                buffer.append(new StringBuffer().append(getField(14)).append(", ").toString());
            }

            if (AppConfig.isTestMode())
            {
                setKind((byte)-1);
            }

            buffer.append(WeatherText.format(this));

            if (!StringUtils.isEmpty(getField(20)))
            {
                buffer.append(new StringBuffer().append(", ").append(getField(20)).toString());
            }
        }

        return buffer.toString();

    }


    public final void addItem(final FormScreen itemGrid, final int x, final int y,
            final String title, final String onSelect)
    {
        if (!hidden)
        {
        	// CouponContent takes priority over Recommendation; only items with neither use the
        	// loaded image or the base rendering.
        	if (getValue("CouponContent") != null)
        	{
	            itemGrid.addSelectionButton(
	                x,
	                new MenuItem(new  StringBuffer().append(y).append(". ").append(getLabel()).toString(), this),
	                "app/cupon.png", onSelect, "select_label_image_wrapped");
        	}
        	else if (getValue("Recommendation") != null)
        	{
	            itemGrid.addSelectionButton(
	                x,
	                new MenuItem(new  StringBuffer().append(y).append(". ").append(getLabel()).toString(), this),
	                "app/recommended.png", onSelect, "select_label_image_wrapped");
	        }
            else
            {
	            if (image != null)
	            {
		            itemGrid.addSelectionButton(
		                x,
		                new MenuItem(new  StringBuffer().append(y).append(". ").append(getLabel()).toString(), this),
		                image, onSelect, "select_label_image_wrapped");
		        }
		        else
		        {
		            super.addItem(itemGrid, x, y, title, onSelect);
		        }
	        }
	    }
        else
        {
            // hidden items are shown as a day forecast: icon, day name, day and night temperatures

	        StringBuffer weatherLabel;

            // temperatureUnit 0 means Celsius; otherwise the stored Celsius values are converted
            // before display.
            boolean isCelsius = (AppContext.getInstance().session.settings.temperatureUnit == 0);
            String unit = isCelsius ? "C" : "F";


            String iconNum = getValue("Icon");
            // Pads one-digit icon numbers to two digits, for example "7" becomes "07_day.png".
            String imagePath = iconNum.length() < 2
	            ? new StringBuffer().append("0").append(iconNum).toString() : iconNum;
            String imageName = new StringBuffer().append(imagePath).append("_day").append(".png").toString();
            weatherLabel = new StringBuffer();
            weatherLabel.append(StringResources.getInstance()
            	.translate(new StringBuffer().append("TDay").append(getValue("DayId")).toString()));
            weatherLabel.append('\n');
            if (isCelsius)
	            weatherLabel.append(getValue("DayTemperatureInCelsius")).append('\u00b0').append(unit);
            else
				weatherLabel.append(StringUtils.toFahrenheit(getValue("DayTemperatureInCelsius"))).append('\u00b0').append(unit);
			weatherLabel.append(" | ");
            if (isCelsius)
            	weatherLabel.append(getValue("NightTemperatureInCelsius")).append('\u00b0').append(unit);
            else
	            weatherLabel.append(StringUtils.toFahrenheit(getValue("NightTemperatureInCelsius"))).append('\u00b0').append(unit);
            itemGrid.addSelectionButton(
                x,
                new MenuItem(weatherLabel.toString(), this), new StringBuffer("onMap/").append(imageName).toString(),
                onSelect, "weather_result");
        }
    }


    /**
     * Sets only the hidden flag, which switches addItem and getLabel to the forecast form.
     */
    public final void buildSummary()
    {
        hidden = true;
    }


    /**
     * True only when reported is set and field 21 is non-empty and not "-1".
     */
    public final boolean getAddress()
    {
        final String received = getField(21);
        if (reported && !StringUtils.isEmpty(received) && !received.equals("-1"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final PlaceRecord copy()
    {
        final OfferItem copy = new OfferItem();
        copy.copyFrom(this);
        // The copy's reported flag is recomputed by getAddress, so it can be false even when this
        // item's is true.
        copy.reported = getAddress();

        return copy;
    }
}
