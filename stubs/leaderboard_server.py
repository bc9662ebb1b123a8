"""Stand-in for the online leaderboard server at the JAD's URL-Leaderboard, which can't be had.

It keeps the last score each player sent, in memory, and answers a POST of "name\nscore" with
"place total": the sender's place among the kept scores and how many there are.
Run: python3 stubs/leaderboard_server.py [port], 8089 by default, on localhost.
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

scores = {}


class Board(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        try:
            name, score = body.rsplit('\n', 1)
            scores[name] = int(score)
        except ValueError:
            self.send_error(400)
            return
        place = 1 + sum(1 for other in scores.values() if other > scores[name])
        answer = f'{place} {len(scores)}'.encode()
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain')
        self.send_header('Content-Length', str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


HTTPServer(('localhost', int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Board).serve_forever()
