/*
 * Shows a text file, read whole as UTF-8, and lets it be rewritten through WearKeyboard. text
 * mirrors the file's content and is passed to the keyboard as "valor". On a confirmed result with
 * request code 1, the edited text is written over the file first and only then copied into text
 * and the view, so a failed write leaves both unchanged. A file flagged "newFile" goes straight to
 * the keyboard after loading.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the text of the file in the "filePath" extra. Editing goes through WearKeyboard, and the
 * confirmed text is saved to the file. A new file ("newFile" true) opens the keyboard at once.
 */
public class FileOpenTxt extends Activity {
    private File file;
    private TextView txtContent;
    private String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open_txt);
        txtContent = findViewById(R.id.txtContent);

        if (getIntent().getExtras() != null) {
            file = new File(getIntent().getExtras().getString("filePath"));
            setTitle(file.getName());
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                txtContent.setText(text);
            } catch (IOException e) {
                ToastCustom.failure_message(this, "Error loading the file.");
                finish();
                return;
            }
            // This check runs only after a successful read, so an unreadable file closes the
            // screen instead of opening the keyboard.
            if (getIntent().getExtras().getBoolean("newFile")) {
                editTxt(null);
            }
        }
    }

    public void editTxt(View v) {
        Intent keyboard = new Intent(getApplicationContext(), WearKeyboard.class);
        keyboard.putExtra("valor", text);
        startActivityForResult(keyboard, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A keyboard left without confirming does not return RESULT_OK, so the file is left
        // untouched.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String edited = data.getExtras().getString("txt");
            try {
                // Files.write with no options creates or truncates the file, replacing the whole
                // content.
                Files.write(file.toPath(), edited.getBytes(StandardCharsets.UTF_8));
                text = edited;
                txtContent.setText(text);
                ToastCustom.success_message(this, "File saved.");
            } catch (IOException e) {
                ToastCustom.failure_message(this, "Error saving the file.");
            }
        }
    }
}
