/*
 * Clickable span that keeps a URL for getUrl and draws its text blue and underlined.
 */
package com.pelterel.aon.ui.custom;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan 
{
    String Url;

    public LinkSpan(String url) 
    {
        Url = url;
    }

    @Override
    public void onClick(View widget)
    {
    }

    @Override
    public void updateDrawState(TextPaint ds) 
    {
        // Link is Blue & underline
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(true);
        // White shadow with a 10 px blur, offset 1 px right and down.
        ds.setShadowLayer(10.0f,1.0f,1.0f,Color.WHITE);
    }

    public String getUrl()
    {
        return Url;
    }
}
