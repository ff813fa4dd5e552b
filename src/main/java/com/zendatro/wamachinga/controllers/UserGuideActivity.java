/*
 * Shows a one-time, swipeable introduction built on the AppIntro library. onCreate looks up six
 * drawables by name, adds one slide per feature with a title, description, image and dark grey
 * background, then styles the bar and controls. The skip button is hidden, so the guide ends only
 * through the Done button, which closes the activity.
 */
package com.zendatro.wamachinga.controllers;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class UserGuideActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get drawable IDs
        int newGuideImageID = getResources().getIdentifier("chinga_wr_main","drawable",getPackageName());
        // getIdentifier returns 0 when no drawable of that name exists in the package, and that 0
        // is then passed to the slide as its image.
        int kikundiImage = getResources().getIdentifier("vp_kikundi","drawable",getPackageName());
        int newMemberImage = getResources().getIdentifier("vp_new_member","drawable",getPackageName());
        int mikutanoImage = getResources().getIdentifier("vp_mikutano","drawable",getPackageName());
        int mkopoImage = getResources().getIdentifier("vp_mkopo","drawable",getPackageName());
        int mafunzoImage = getResources().getIdentifier("vp_mafunzo","drawable",getPackageName());

        // Set slides here
        addSlide(AppIntroFragment.newInstance("Karibu | Welcome","Machinga app",newGuideImageID, Color.DKGRAY));
        // Slides appear in the order they are added here.
        addSlide(AppIntroFragment.newInstance("Pata taarifa","za usajili wako katika Umoja/Kikundi",kikundiImage, Color.DKGRAY));

        addSlide(AppIntroFragment.newInstance("Jisajili kama bado","Taarifa zako zitatumwa kwaajili ya kuhakikiwa\nNa utapata maelekezo ya ziada baada ya hapo", newMemberImage, Color.DKGRAY));
        addSlide(AppIntroFragment.newInstance("Mikutano ya umoja","Taarifa muhimu za mikutano ya Umoja/Kikundi",mikutanoImage,Color.DKGRAY));
        addSlide(AppIntroFragment.newInstance("Mikopo ya wanaumoja","Omba mkopo katika Umoja\nMikopo itaidhinishwa kwa njia ya kura na viongozi wa Umoja/Kikundi",mkopoImage,Color.DKGRAY));
        addSlide(AppIntroFragment.newInstance("Mafunzo mbalimbali","Jifunze mbinu mbalimbali za ujasiriamali\nKwa njia ya video",mafunzoImage,Color.DKGRAY));

        // Customize your app intro here
        setBarColor(Color.parseColor("#3F51B5"));
        // Bar and separator colours are parsed from hex strings at runtime; a malformed string
        // would make parseColor throw.
        setSeparatorColor(Color.parseColor("#2196F3"));

        // Hide Skip button, show progress/Done button
        showSkipButton(false);
        // Enabling the progress button gives the next and Done control that replaces skipping.
        setProgressButtonEnabled(true);

        // Turn vibrate on and set intensity
        setVibrate(true);
        // Vibration is on for slide navigation, at the library's intensity scale.
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment){
        // Only delegates; with the skip button hidden this is not reached through the UI.
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment){
        super.onDonePressed(currentFragment);
        // Finishing returns the user to whichever screen launched the guide.
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment){
        // Only delegates; no per-slide behaviour is added.
        super.onSlideChanged(oldFragment,newFragment);
    }
}
