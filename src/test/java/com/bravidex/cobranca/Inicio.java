/*
 * Resolves the app's launcher activity through the package manager and starts it under Robolectric
 * with native graphics. It then draws the window's decor view into a PNG and prints every
 * non-empty text on the screen. iniciar does the launch and the drawing, then hands the root view
 * to imprimirTextos, which walks the view tree depth-first through each ViewGroup's children.
 */
package com.bravidex.cobranca;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): launches the manifest's LAUNCHER activity, draws its screen to
 * target/inicio.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        // setPackage limits resolution to this app's own package, so a launcher activity from
        // another package can't be picked.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no LAUNCHER activity", info);
        // Making the intent explicit with the resolved component lets the activity receive the
        // same MAIN/LAUNCHER intent that was resolved.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out and has a real size below.
        Activity tela = Robolectric.buildActivity(classe, launcher).setup().get();

        View raiz = tela.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this depends on the layout from
        // setup() having run.
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagem));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder doesn't exist there.
        try (FileOutputStream out = new FileOutputStream("target/inicio.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Tela inicial: " + info.activityInfo.name + " (target/inicio.png)");
        imprimirTextos(raiz);
    }

    private static void imprimirTextos(View v) {
        // Buttons and EditTexts are TextView subclasses, so their texts print too; empty texts are
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
