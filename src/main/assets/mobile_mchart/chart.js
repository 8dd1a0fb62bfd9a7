// The chart pages' one script: the pages here and the stub's full-screen chart page, which inlines
// it. It draws on the page's canvas "chart" and writes into its "quote" text; no chart library.
// The app hands data in through javascript: URLs; prices come as integers of 1000 parts per unit.
var prices = [], base = 0, timer = null;

function canvas() {
    var c = document.getElementById('chart');
    c.width = window.innerWidth;
    c.height = Math.max(40, window.innerHeight - 24);
    var g = c.getContext('2d');
    g.clearRect(0, 0, c.width, c.height);
    return g;
}

// Prices over time as a line, the previous close (base) dashed; the last price and its change as text.
function drawLine() {
    if (prices.length == 0) return;
    var g = canvas(), w = g.canvas.width, h = g.canvas.height, all = base > 0 ? prices.concat([base]) : prices;
    var lo = Math.min.apply(null, all), span = Math.max.apply(null, all) - lo || 1;
    function y(v) { return h - 4 - (v - lo) / span * (h - 8); }
    if (base > 0) {
        g.strokeStyle = '#888';
        g.setLineDash([4, 4]);
        g.beginPath(); g.moveTo(0, y(base)); g.lineTo(w, y(base)); g.stroke();
        g.setLineDash([]);
    }
    var last = prices[prices.length - 1], ch = base > 0 ? last - base : 0;
    g.strokeStyle = ch > 0 ? '#2b2' : ch < 0 ? '#e33' : '#ccc';
    g.beginPath();
    for (var k = 0; k < prices.length; k++) g.lineTo(prices.length < 2 ? w / 2 : k * (w - 1) / (prices.length - 1), y(prices[k]));
    g.stroke();
    show(last.toFixed(3) + (base > 0 ? '  ' + (ch > 0 ? '+' : '') + ch.toFixed(3) + ' (' + (ch > 0 ? '+' : '') + (ch / base * 100).toFixed(2) + '%)' : ''));
}

// Counts as a pie: [count, colour, label] each; the counts as text.
function drawPie(parts) {
    var g = canvas(), r = Math.min(g.canvas.width, g.canvas.height) / 2 - 2, total = 0, a = -Math.PI / 2, text = [];
    for (var k = 0; k < parts.length; k++) total += parts[k][0];
    for (k = 0; k < parts.length; k++) {
        var step = total > 0 ? parts[k][0] / total * 2 * Math.PI : 0;
        g.fillStyle = parts[k][1];
        g.beginPath(); g.moveTo(r + 2, r + 2); g.arc(r + 2, r + 2, r, a, a + step); g.fill();
        a += step;
        text.push(parts[k][2] + ' ' + parts[k][0]);
    }
    show(text.join('  '));
}

function show(text) { document.getElementById('quote').textContent = text; }

// The full-screen chart's live price: a new point when it moved, and the texts as the app gives them.
function liveUpdatePrice(price, change, changePer) {
    var p = parseFloat(String(price).replace(/,/g, ''));
    if (!isNaN(p) && p != prices[prices.length - 1]) { prices.push(p); drawLine(); }
    show(price + '  ' + change + ' (' + changePer + (changePer.indexOf('%') < 0 && changePer != '-' ? '%)' : ')'));
}

function stopUpdateInterval() {
    if (timer) clearInterval(timer);
    timer = null;
}
