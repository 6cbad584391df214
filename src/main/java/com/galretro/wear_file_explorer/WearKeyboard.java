/*
 * A watch-sized text editor Activity that takes starting text from the "valor" extra and returns
 * the edited text as "txt" with RESULT_OK when confirmar runs. Every key handler reads the cursor
 * from edtText, edits the field's Editable in place, copies the result into text, and then usually
 * calls checkTextSize to pick a font size from the new length. Two key panels, letters and
 * numbers, are swapped by changeNumLetter, and isCapital is a shift state that digitarTxt uses to
 * upper-case letters.
 */
package com.galretro.wear_file_explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;

public class WearKeyboard extends Activity {
    /**
     * Mirrors the field after each edit and is the value handed back by confirmar; it starts empty
     * so the length checks work when no extra arrives.
     */
    private String text = "";
    /**
     * Scratch value that each handler reads again from the field before using it.
     */
    private int cursorPosStart;
    private EditText edtText;
    private ScrollView numKeyboard;
    private HorizontalScrollView txtKeyboard;
    private Button btnKey,btnNumLetter, btnCapital;
    private GridLayout gridKeyboard;
    /**
     * isNumKeyboard is true while the numbers panel is shown; isCapital is flipped by
     * changeCapital and read by digitarTxt.
     */
    private boolean isNumKeyboard, isCapital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wear_keyboard);

        //Iniciando
        numKeyboard = findViewById(R.id.num_keyboard);
        txtKeyboard = findViewById(R.id.txt_keyboard);
        btnNumLetter = findViewById(R.id.btnNumLetter);
        gridKeyboard = findViewById(R.id.grid_Keyboard);
        btnCapital = findViewById(R.id.btnCapital);
        isNumKeyboard = false;
        isCapital = false;

        // Oculta o teclado principal ao abrir a Activity
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        ImageButton btn_apagar = findViewById(R.id.btnApagar);
        edtText = findViewById(R.id.edtText);

        if (getIntent().getExtras() != null){
            text = getIntent().getExtras().getString("valor");
            edtText.setText(text);
            // Sizes the font for the starting text, so long text is already shrunk when the screen
            // opens.
            checkTextSize(text);
        }

        // Clique longo no botão apagar
        btn_apagar.setOnLongClickListener(v -> {
            text = "";
            edtText.setText(text);
            edtText.setTextSize(22);

            return true;
        });

        //Iniciando teclado principal
        txtKeyboard.setVisibility(View.VISIBLE);
        numKeyboard.setVisibility(View.GONE);

        // Defini o texto do botão que muda o teclado
        btnNumLetter.setText(getString(R.string.one_two_three));
    }

    // Apaga o texto selecionado, se houver, senão apaga 1 caractere
    public void apagar(View view){
        // With empty text there is nothing to delete, so only the font size is rechecked.
        if(text.length() > 0){
            cursorPosStart = edtText.getSelectionStart();
            int cursorPosEnd = edtText.getSelectionEnd();
            // Start and end are equal when nothing is selected, which makes this empty and picks
            // the single-character branch.
            String caracterSelectionado = edtText.getText().toString().substring(cursorPosStart, cursorPosEnd);

            if(!caracterSelectionado.isEmpty()) {
                String atual = edtText.getText().toString();
                text = atual.substring(0, cursorPosStart) + atual.substring(cursorPosEnd);
                edtText.setText(text);
                // setText puts the cursor at the start, so it goes back to where the selection was.
                edtText.setSelection(cursorPosStart);
            } else if (cursorPosStart > 0) {
                // Deletes the character before the cursor in the Editable itself, so the cursor
                // stays put; for example "abc" with the cursor at 2 becomes "ac".
                text = edtText.getText().delete(cursorPosStart-1, cursorPosStart).toString();
            }
        }
        checkTextSize(text);
    }

    // Retorna a string com o texto final
    public void confirmar(View view){
        Intent intent = new Intent();
        intent.putExtra("txt", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Insere 1 espaço
    public void space(View view){
        cursorPosStart = edtText.getSelectionStart();
        // Inserting into the Editable keeps the field and its cursor in step, and toString copies
        // the new contents into text.
        text = edtText.getText().insert(cursorPosStart, " ").toString();

        checkTextSize(text);
    }

    // Altera entre o teclado de numeros e de letras
    public void changeNumLetter(View view){
        isNumKeyboard = !isNumKeyboard;
        if(isNumKeyboard){
            txtKeyboard.setVisibility(View.GONE);
            numKeyboard.setVisibility(View.VISIBLE);
            btnNumLetter.setText(getString(R.string.abc));
        }else{
            txtKeyboard.setVisibility(View.VISIBLE);
            numKeyboard.setVisibility(View.GONE);
            btnNumLetter.setText(getString(R.string.one_two_three));
        }
    }

    // Digita os caracteres do teclado de números
    public void digitarNum(View view){
        // The pressed key's label is the text that gets inserted.
        btnKey = (Button) view;

        cursorPosStart = edtText.getSelectionStart();
        text = edtText.getText().insert(cursorPosStart, btnKey.getText().toString()).toString();

        checkTextSize(text);
    }

    // Digita os caracteres do teclado (Letras)
    public void digitarTxt(View view){
        btnKey = (Button) view;

        cursorPosStart = edtText.getSelectionStart();
        if(isCapital){
            // Upper-cases the label here because setAllCaps in changeCapital only changes how
            // labels are drawn, while getText still returns the label as written.
            text = edtText.getText().insert(cursorPosStart, btnKey.getText().toString().toUpperCase()).toString();
        }else{
            text = edtText.getText().insert(cursorPosStart, btnKey.getText().toString()).toString();
        }

        checkTextSize(text);
    }

    // Pega todos os botões do grid e muda a caixa da fonte
    public void changeCapital(View view){
        isCapital = !isCapital;
        // Only the direct children of the grid are visited, and only those that are Buttons get
        // their caps display changed.
        int count = gridKeyboard.getChildCount();

        if(isCapital){
            for(int i = 0; i < count; i++){
                View v = gridKeyboard.getChildAt(i);
                if (v instanceof Button) {
                    Button btn = (Button)v;
                    btn.setAllCaps(true);
                }
            }
            btnCapital.setText(getString(R.string.aa));
        }else{
            for(int i = 0; i < count; i++){
                View v = gridKeyboard.getChildAt(i);
                if (v instanceof Button) {
                    Button btn = (Button)v;
                    btn.setAllCaps(false);
                }
            }
            btnCapital.setText(getString(R.string.a_a));
        }
    }

    // Redimenciona o tamanho do texto colocado conforme preenche a caixa de texto
    private void checkTextSize(String texto){
        // A length of 15 gives 22, 25 gives 20, 40 gives 18, and anything from 0 to 10 gives 24.
        if(texto.length() > 10 && texto.length() <= 20){
            edtText.setTextSize(22);
        }else if (texto.length() > 20 && texto.length() <= 30) {
            edtText.setTextSize(20);
        } else if (texto.length() > 30) {
            edtText.setTextSize(18);
        } else {
            edtText.setTextSize(24);
        }
    }

    public void digitarEnter(View view){
        cursorPosStart = edtText.getSelectionStart();
        // Inserts a line break at the cursor, in the same way as space.
        text = edtText.getText().insert(cursorPosStart, "\n").toString();
    }
}
