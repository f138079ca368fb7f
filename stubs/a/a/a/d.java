// Stand-in for the markdown renderer (Markwon, obfuscated as a.a.a.d): commonmark to HTML, shown with Html.fromHtml.
package a.a.a;

import android.text.Html;
import android.widget.TextView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class d {
    public static void a(TextView view, String markdown) {
        String html = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
        view.setText(Html.fromHtml(html));
    }
}
