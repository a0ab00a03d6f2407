/*
 * Wraps an integer license code and maps it to a string resource for the license name and to a
 * bundled asset holding the license text; FONT_LICENSE_IPA is the only code either switch
 * recognizes. Instances can be cloned through Object.clone.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FontLicense implements Cloneable{
    static final int FONT_LICENSE_IPA = 1;

    private int license;

    public FontLicense(int license){
        this.license = license;
    }

    @Override
    public Object clone(){
        FontLicense f = null;
        try{
            f = (FontLicense) super.clone();
            f.license = this.license;

        }
        catch (Exception e) {
            Log.e("FontLicense", "FontLicense clone error! " + e.getMessage());
        }
        return f;
    }

    public int getLicense(){
        return this.license;
    }

    /**
     * Unknown codes fall through the switch and return 0, which is not a valid resource id.
     */
    public int getLicenseName(){
        int name = 0;
        switch(license){
            case FONT_LICENSE_IPA:
                name = R.string.font_license_ipa;
                break;
        }
        return name;
    }

    /**
     * Reads the whole asset as UTF-8, appending "\n" after every line, so line endings are
     * normalized and the text always ends with a newline. Returns null for an unknown code or when
     * reading throws an IOException, whose stack trace is printed.
     */
    public String getLicenseText(Context context){
        String assetFileName = null;
        switch(license){
            case FONT_LICENSE_IPA:
                assetFileName = "font_licenses/IPA_Font_License_Agreement_v1_0.txt";
                break;
        }
        if(assetFileName != null){
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = null;
            try{
                inputStream = assetManager.open(assetFileName);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer buf=new StringBuffer();
                String line=null;
                while((line=reader.readLine())!=null){
                    buf.append(line).append("\n");
                }
                return buf.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {}
                }
            }
        }
        return null;
    }
}
