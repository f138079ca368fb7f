// Stand-in for the markdown renderer (Markwon, obfuscated as a.a.a.d): commonmark to HTML, shown with Html.fromHtml.
// Html.fromHtml has no numbered list, so a numbered list's items are written out as blocks led by their numbers.
package a.a.a;

import android.text.Html;
import android.widget.TextView;

import org.commonmark.node.AbstractVisitor;
import org.commonmark.node.ListBlock;
import org.commonmark.node.ListItem;
import org.commonmark.node.Node;
import org.commonmark.node.OrderedList;
import org.commonmark.node.Paragraph;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class d {
    public static void a(TextView view, String markdown) {
        Node document = Parser.builder().build().parse(markdown);
        document.accept(new AbstractVisitor() {
            @Override
            public void visit(OrderedList list) {
                visitChildren(list);
                // its items' blocks go up into the outer item, which must then keep paragraphs apart
                if (list.getParent() instanceof ListItem) ((ListBlock) list.getParent().getParent()).setTight(false);
                int number = list.getStartNumber();
                for (Node item = list.getFirstChild(); item != null; item = list.getFirstChild()) {
                    Node first = item.getFirstChild() instanceof Paragraph ? item.getFirstChild() : item;
                    first.prependChild(new Text(number++ + ". "));
                    while (item.getFirstChild() != null) list.insertBefore(item.getFirstChild());
                    item.unlink();
                }
                list.unlink();
            }
        });
        String html = HtmlRenderer.builder().build().render(document);
        view.setText(Html.fromHtml(html));
    }
}
